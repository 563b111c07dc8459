/*
 * Tests the emoji screen, which shows a beta dialog on creation and loads emoji packs into a grid
 * behind it. dialogTitle reads the title of the most recent SweetAlert dialog, which both tests
 * use to tell which dialog is on top. Counting and tapping grid items reuse the helpers of
 * WallsActivityTest.
 */
package ru.tortador.lab.thememanager.ui.activities.emojis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.count;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.clickItem;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ru.tortador.lab.thememanager.Managers.SettingsKeys;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.activities.themes.ThemeInstallActivity;
import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class EmojiesActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one builds the screen from the same prepared state.
        TestSupport.reset();
    }

    /**
     * Only the latest dialog is read, so after a confirm tap this returns the newer dialog's
     * title, not the beta one.
     */
    private static String dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text);
        return title.getText().toString();
    }

    @Test
    public void packsListBehindTheBetaDialogAndOpenInEmojiMode() {
        EmojiesActivity activity = Robolectric.buildActivity(EmojiesActivity.class).setup().get();
        assertEquals(activity.getString(R.string.emoji_beta_title), dialogTitle());

        RecyclerView packs = activity.findViewById(R.id.recycler_engine);
        // Packs arrive asynchronously; the test waits for exactly two before tapping the first.
        waitFor(() -> count(packs) == 2);
        clickItem(packs, 0);
        // The pack opens ThemeInstallActivity; the isEmoji flag puts it in emoji mode and
        // clickedItem carries the pack as text that includes "Emoji".
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeInstallActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("isEmoji", false));
        assertTrue(detail.getStringExtra("clickedItem").contains("Emoji"));
    }

    @Test
    public void confirmingTheBetaDialogWarnsWhenEmojiAreOff() {
        // Written before the screen starts; with this value stored, confirming the beta dialog
        // must lead to the emoji-off warning.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), SettingsKeys.EMOJI_SETTING, "true");
        EmojiesActivity activity = Robolectric.buildActivity(EmojiesActivity.class).setup().get();

        // Confirming replaces the beta dialog with a new one, which dialogTitle then reads.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(activity.getString(R.string.emoji_off_title), dialogTitle());
    }
}
