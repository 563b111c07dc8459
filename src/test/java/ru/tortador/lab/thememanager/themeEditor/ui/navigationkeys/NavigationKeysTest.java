package ru.tortador.lab.thememanager.themeEditor.ui.navigationkeys;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import ru.tortador.lab.thememanager.themeEditor.BaseEditorActivity;
import ru.tortador.lab.thememanager.themeEditor.viewmodels.DecompileTheme;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.tortador.lab.thememanager.TestSupport.await;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.editor;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.entries;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.pickFile;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.read;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.themeFromServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationKeysTest {

    /**
     * Package name that prefixes the SystemUI entries inside a theme archive.
     */
    private static final String SYSTEMUI = "com.android.systemui";

    /**
     * Reads the bytes a key's link points to by resolving the link under stubs/data/mirror,
     * relative to the working directory.
     */
    private static byte[] served(String link) throws Exception {
        return Files.readAllBytes(new File("stubs/data/mirror", link).toPath());
    }

    @Test
    public void theChosenKeysGoIntoTheThemesSystemUi() throws Exception {
        File theme = themeFromServer("DarkOcean");
        BaseEditorActivity activity = Robolectric.buildActivity(BaseEditorActivity.class, editor("NAVIGATION_BAR")).setup().get();
        View next = activity.findViewById(R.id.btn_live_goto_decompile);
        // The button turns visible only once the key lists have loaded, so the spinners are read
        // after this wait.
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        Spinner back = activity.findViewById(R.id.spinner_back);
        // The second back key is chosen so that a non-default pick is checked, while home keeps
        // its first entry.
        back.setSelection(1);
        String backLink = ((ThemesGson) back.getSelectedItem()).link;
        String homeLink = ((ThemesGson) ((Spinner) activity.findViewById(R.id.spinner_home)).getSelectedItem()).link;
        next.performClick();
        waitFor(() -> activity.findViewById(R.id.decoder_choose_file) != null);

        activity.findViewById(R.id.decoder_choose_file).performClick();
        pickFile(activity, theme);
        ((EditText) activity.findViewById(R.id.dec_theme_name_input)).setText("Keys");
        activity.findViewById(R.id.decomplier_start_decompiling).performClick();

        File result = new File(theme.getParent(), "Keys-CST.hwt");
        waitFor(result::exists);
        // The chosen back key's bytes are written unchanged even under the .xml drawable name in
        // xhdpi.
        assertArrayEquals(served(backLink), read(result, SYSTEMUI, "res/drawable-xhdpi/ic_sysbar_back.xml"));
        // the theme's own keys are replaced in every density
        assertArrayEquals(served(backLink), read(result, SYSTEMUI, "res/drawable-xxhdpi/ic_sysbar_back.png"));
        assertArrayEquals(served(homeLink), read(result, SYSTEMUI, "res/drawable-xxhdpi/ic_sysbar_home.png"));
        assertTrue(entries(result, SYSTEMUI).contains(SYSTEMUI + "/theme.xml"));
    }

    @Test
    public void noLivePreviewWhileAKindOfKeyIsMissing() throws Exception {
        TestSupport.reset();
        // With all three mirrors down, no fresh list can be fetched.
        for (String host : new String[] {"mirror-a.example", "mirror-b.example", "mirror-c.example"}) StubServer.setDown(host, true);
        // with no mirror answering, the cached list is all there is, and it has no recent keys
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "NavBar-Data.json").toPath(),
                "[{\"title\":\"Arrow\",\"type\":\"back\",\"link\":\"a.png\"},{\"title\":\"Ring\",\"type\":\"home\",\"link\":\"b.png\"}]".getBytes());
        BaseEditorActivity activity = Robolectric.buildActivity(BaseEditorActivity.class, editor("NAVIGATION_BAR")).setup().get();
        Spinner back = activity.findViewById(R.id.spinner_back);
        // The cached list holds one back key, so a count of 1 shows the cache was read.
        waitFor(() -> back.getCount() == 1);
        // The list has no key of type recent, so the step to the preview stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_live_goto_decompile).getVisibility());
    }

    @Test
    public void aThemeWithoutSystemUiGetsOneWithTheKeys() throws Exception {
        File theme = themeFromServer("CutePink");
        String url = "https://themes.example/THEMES_EMUI/NavBar/";
        assertEquals("DONE", await(new DecompileTheme.DecompileThemeFactory(RuntimeEnvironment.getApplication(), theme.getPath(),
                new String[] {url + "back_arrow.png", url + "home_ring.png", url + "recent_square.png"}, "Pink")
                .create(DecompileTheme.class).getResult()));
        // Driven this way, the output lands under Constants.THEMES_PATH, whereas the UI run above
        // wrote it beside the source theme.
        List<String> names = entries(new File(Constants.THEMES_PATH, "Pink-CST.hwt"), SYSTEMUI);
        assertTrue(names.contains("description.xml"));
        // A SystemUI part is created from scratch, with key images down to hdpi and the
        // right-to-left xxhdpi folder.
        assertTrue(names.contains(SYSTEMUI + "/res/drawable-hdpi/ic_sysbar_recent.xml"));
        assertTrue(names.contains(SYSTEMUI + "/res/drawable-ldrtl-xxhdpi/ic_sysbar_home.png"));
    }
}
