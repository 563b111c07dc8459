/*
 * Tests Font5Helper, which reads FONT_SETTING to report whether the font style is on, downloads an
 * enabler APK into THEMES_PATH and hands it to the package installer through the app's content
 * provider. The setting is written before each activity starts, since the status is read on
 * creation; FontScreens.prepare grants storage first so the download can be saved.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.SettingsKeys;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class Font5HelperTest {

    @Before
    public void setUp() {
        FontScreens.prepare();
    }

    @Test
    public void showsTheHiddenFontStyleThenDownloadsAndInstallsTheEnabler() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), SettingsKeys.FONT_SETTING, "true");
        Font5Helper helper = Robolectric.setupActivity(Font5Helper.class);
        // With FONT_SETTING stored as "true" the status reads Off; with no setting it reads On, as
        // the last test shows.
        assertEquals("Off", ((TextView) helper.findViewById(R.id.fonts5_status)).getText().toString());

        helper.findViewById(R.id.fonts5_installApp).performClick();
        // The download runs in the background and the helper finishes once it has started the
        // installer, so finishing is the signal to check.
        TestSupport.waitFor(helper::isFinishing);

        Intent install = shadowOf(helper).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK reaches the installer as a content URI of the app's provider rather than a file
        // path.
        assertEquals("ru.tortador.lab.thememanager.provider", install.getData().getAuthority());
        // A non-empty file proves the download was written where the installer's URI points.
        assertTrue(new File(Constants.THEMES_PATH, "emui5fonts.apk").length() > 0);
    }

    @Test
    public void theFontScreensWarnOfTheHiddenStyleAndLeadToTheHelper() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), SettingsKeys.FONT_SETTING, "true");
        FontsDataActivity fonts = Robolectric.setupActivity(FontsDataActivity.class);

        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(Font5Helper.class.getName(), shadowOf(fonts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fontsAreOnWhenTheSettingIsAbsent() {
        // No setting is written here, so the absent value must count as On.
        Font5Helper helper = Robolectric.setupActivity(Font5Helper.class);
        assertEquals("On", ((TextView) helper.findViewById(R.id.fonts5_status)).getText().toString());
    }
}
