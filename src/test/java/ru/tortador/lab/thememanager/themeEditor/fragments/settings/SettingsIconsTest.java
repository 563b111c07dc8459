/*
 * Tests the SETTINGS_ICONS editor tool from start to finish. applyStyle downloads DarkOcean, opens
 * the tool, answers its file chooser with that theme, fills in the name and style fields and
 * presses start. Each test then polls the SweetAlert dialog's title and checks the output theme,
 * named after the given name with "-CST.hwt", in HWThemes.
 */
package ru.tortador.lab.thememanager.themeEditor.fragments.settings;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.BaseEditorActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.dialogText;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.editor;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.entries;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.pickFile;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.themeFromServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsIconsTest {

    /**
     * The steps follow the order of the screen: the file is picked before the fields are filled
     * and start is pressed.
     */
    private static BaseEditorActivity applyStyle(String style, String name) throws Exception {
        File theme = themeFromServer("DarkOcean");
        BaseEditorActivity activity = Robolectric.buildActivity(BaseEditorActivity.class, editor("SETTINGS_ICONS")).setup().get();
        activity.findViewById(R.id.settings_icons_choose_file).performClick();
        pickFile(activity, theme);
        ((EditText) activity.findViewById(R.id.settings_icons_name)).setText(name);
        ((EditText) activity.findViewById(R.id.settings_icons_style)).setText(style);
        activity.findViewById(R.id.settings_icons_start).performClick();
        return activity;
    }

    @Test
    public void aStyleFromTheServerIsAddedToTheTheme() throws Exception {
        applyStyle("1", "Styled");
        // The tool works in the background; its SweetAlert dialog's title changes to "All done"
        // when it finishes.
        waitFor(() -> "All done".equals(dialogText(cn.pedant.SweetAlert.R.id.title_text)));
        // The output is named after the typed name plus "-CST.hwt", and its nested
        // com.android.settings zip is listed as well.
        List<String> names = entries(new File(Constants.THEMES_PATH, "Styled-CST.hwt"), "com.android.settings");
        assertTrue(names.contains("com.android.settings/res/drawable-xxhdpi/ic_settings_display.png"));
        // The other entries of the theme, such as com.android.systemui, must still be present
        // beside the new icons.
        assertTrue(names.contains("com.android.systemui"));
    }

    @Test
    public void aStyleThatCannotBeDownloadedEndsInAnError() throws Exception {
        // Style 404 cannot be downloaded from the server.
        applyStyle("404", "Missing");
        waitFor(() -> "Error".equals(dialogText(cn.pedant.SweetAlert.R.id.title_text)));
        // A failed download must leave no output theme behind.
        assertFalse(new File(Constants.THEMES_PATH, "Missing-CST.hwt").exists());
    }
}
