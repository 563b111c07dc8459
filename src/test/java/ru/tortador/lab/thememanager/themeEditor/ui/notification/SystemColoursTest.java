package ru.tortador.lab.thememanager.themeEditor.ui.notification;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Hashtable;

import org.zeroturnaround.zip.ZipUtil;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.BaseEditorActivity;
import ru.tortador.lab.thememanager.themeEditor.viewmodels.CompileColorTheme;
import ru.tortador.lab.thememanager.themeEditor.viewmodels.DecompileColoursTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.tortador.lab.thememanager.TestSupport.await;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.editor;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.nameTheme;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.pickFile;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.read;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.themeFromServer;

@RunWith(RobolectricTestRunner.class)
public class SystemColoursTest {

    /**
     * Returns SystemUI's theme.xml from the archive as text decoded in the platform default
     * charset, so the tests can search it for color lines.
     */
    private static String themeXml(File hwt) throws Exception {
        return new String(read(hwt, "com.android.systemui", "theme.xml"));
    }

    @Test
    public void aColourPickedForARowIsWrittenToTheNewTheme() throws Exception {
        File theme = themeFromServer("DarkOcean");
        BaseEditorActivity activity = Robolectric.buildActivity(BaseEditorActivity.class, editor("NOTIFICATION_COLOUR")).setup().get();
        activity.findViewById(R.id.notif_editor_filechooser_btn).performClick();
        pickFile(activity, theme);
        activity.findViewById(R.id.notif_editor_continue).performClick();
        waitFor(() -> activity.findViewById(R.id.recycler_engine) != null);

        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.editor_fragment_placehld);
        // The fragment's "Hashtable" argument maps each colour name to the hex string read from
        // the theme, which is checked before any edit.
        Hashtable<?, ?> colours = (Hashtable<?, ?>) editor.getArguments().getSerializable("Hashtable");
        assertEquals("#0d47a1", colours.get("qs_panel_background"));
        assertEquals("#8c8c8c", colours.get("qs_tile_tint_off"));
        RecyclerView rows = activity.findViewById(R.id.recycler_engine);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // the header, then the five groups by key: clock, icon_d, icon_e, ntf_bg, vol
        assertEquals(6, rows.getAdapter().getItemCount());
        // Position 5 is the last group (vol); clicking it selects that group, and onColorSelected
        // answers the way the colour picker would.
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        activity.onColorSelected(0, 0xFF112233);

        activity.findViewById(R.id.notif_editor_create_theme).performClick();
        nameTheme("Colours");
        File result = new File(theme.getParent(), "Colours-CST.hwt");
        waitFor(result::exists);
        String xml = themeXml(result);
        // The alpha byte is dropped on write: 0xFF112233 becomes "#112233", and every colour of
        // the vol group gets it.
        assertTrue(xml.contains("<color name=\"volume_slider_inactive\">#112233</color>"));
        assertTrue(xml.contains("<color name=\"volume_image_color\">#112233</color>"));
        assertTrue(xml.contains("<color name=\"qs_panel_background\">#0d47a1</color>"));
    }

    @Test
    public void aThemeWithoutSystemUiGetsTheDefaultsAndASystemUiEntry() throws Exception {
        File theme = themeFromServer("CutePink");
        Hashtable<String, String> colours = await(new DecompileColoursTheme.ColoursThemeFactory(RuntimeEnvironment.getApplication(),
                theme.getPath()).create(DecompileColoursTheme.class).getColours());
        // A theme without SystemUI still yields 15 colours, the defaults.
        assertEquals(15, colours.size());

        assertEquals("DONE", await(new CompileColorTheme.CompileColorThemeFactory(RuntimeEnvironment.getApplication(), theme.getPath(),
                "Pink & Blue", colours).create(CompileColorTheme.class).getStatus()));
        // The name is used verbatim in the file name, "&" included, while description.xml holds it
        // escaped as "&amp;".
        File result = new File(theme.getParent(), "Pink & Blue-CST.hwt");
        assertTrue(themeXml(result).contains("<color name=\"qs_tile_tint_off\">#8c8c8c</color>"));
        assertTrue(new String(ZipUtil.unpackEntry(result, "description.xml")).contains("<title>Pink &amp; Blue - By"));
    }
}
