/*
 * Tests ThemesActivity, the launcher screen. Each test starts the activity from the app's launch
 * intent after TestSupport.reset, then drives the top row, tabs, navigation drawer, sign-in
 * results, data-saver switch, connection samples or rating sheet. Outcomes are read from the next
 * started intent, the latest dialog, the preference helpers and the visible text. The after-method
 * puts premium, the signed-in user and night mode back, because these are process-wide singletons
 * that would otherwise carry into the next test.
 */
package ru.tortador.lab.thememanager.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.tortador.lab.thememanager.Managers.billing.BillingManager;
import ru.tortador.lab.thememanager.Managers.preferences.DataSaverPrefs;
import ru.tortador.lab.thememanager.Managers.preferences.NightModePrefs;
import ru.tortador.lab.thememanager.Managers.preferences.RatingPrefs;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import ru.tortador.lab.thememanager.activities.community.FeedBackActivity;
import ru.tortador.lab.thememanager.ui.ProDialog;
import ru.tortador.lab.thememanager.ui.activities.community.ProfileActivity;
import ru.tortador.lab.thememanager.ui.activities.community.ShareThemeActivity;
import ru.tortador.lab.thememanager.ui.activities.editor.ThemesEditor;
import ru.tortador.lab.thememanager.ui.activities.emojis.EmojiesActivity;
import ru.tortador.lab.thememanager.ui.activities.fonts.FontInstallActivity;
import ru.tortador.lab.thememanager.ui.activities.fonts.FontsDataActivity;
import ru.tortador.lab.thememanager.ui.activities.icons.IconsFullActivity;
import ru.tortador.lab.thememanager.ui.activities.walls.WallsActivity;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    private Application app;
    /**
     * Holds the activity started in setUp; main is that activity and the one every helper
     * inspects.
     */
    private ActivityController<ThemesActivity> controller;
    private ThemesActivity main;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(ThemesActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        BillingManager.getInstance().setPremium(false);
        FirebaseAuth.getInstance().signOut();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text has exactly these characters;
     * other views count only through their children, so an empty group gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void drawerItem(int id) {
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item's action as a tap would, without the drawer having
        // to be opened.
        navigation.getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Pops one intent from the shadow's queue of started activities, so each call consumes it; it
     * gives null when nothing was started.
     */
    private String nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theLauncherShowsTheMainScreenWithTheServersThemes() {
        View pager = main.findViewById(R.id.fragmentThemesContainer);

        waitFor(() -> shows(pager, "New themes") && shows(pager, "Dark Ocean"));
        // The first line logged under the FirebaseMessaging tag must end with EMUI_5.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.endsWith("EMUI_5"));
    }

    @Test
    public void tabsShowTheirPagesAndBackReturnsToTheFirst() {
        TabLayout tabs = main.findViewById(R.id.tabsThemes);
        assertEquals(4, tabs.getTabCount());

        tabs.getTabAt(1).select();
        waitFor(() -> shows(main.findViewById(R.id.fragmentThemesContainer), "Waves"));
        // Back on a later tab selects tab 0 again rather than finishing the activity.
        main.onBackPressed();

        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theTopRowOpensEachAreaTheDrawerAndTheOffer() {
        RecyclerView row = main.findViewById(R.id.recycler_maintop);
        // Indexed by adapter position. Position 0 is null because it opens the drawer, which is
        // checked after the loop, and position 6 brings up the Pro offer.
        Class<?>[] areas = {null, FontsDataActivity.class, WallsActivity.class, IconsFullActivity.class,
                EmojiesActivity.class, ThemesEditor.class};
        for (int i = 1; i < areas.length; i++) {
            row.scrollToPosition(i);
            // A waitFor that is true at once only lets pending main-thread work, such as the
            // scroll's layout, run before the holder is looked up; without it the holder can be
            // null.
            waitFor(() -> true);
            row.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(areas[i].getName(), nextStarted());
        }

        row.scrollToPosition(0);
        waitFor(() -> true);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens with an animation; idling the main looper for a second and then calling
        // computeScroll settles it, so isDrawerVisible reports the end state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));

        row.scrollToPosition(6);
        waitFor(() -> true);
        row.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProDialog);
    }

    @Test
    public void theDrawerOpensItsScreens() {
        drawerItem(R.id.nav_share_themes);
        assertEquals(ShareThemeActivity.class.getName(), nextStarted());
        drawerItem(R.id.themes_editor);
        assertEquals(ThemesEditor.class.getName(), nextStarted());

        drawerItem(R.id.defaul_font);
        Intent font = shadowOf(main).getNextStartedActivity();
        assertEquals(FontInstallActivity.class.getName(), font.getComponent().getClassName());
        // The default-font item reuses the font installer with KEY "FONT" and a clickedItem path
        // ending in the default font's .hwt.
        assertEquals("FONT", font.getStringExtra("KEY"));
        assertTrue(font.getStringExtra("clickedItem").contains("THEMES_EMUI/Fonts/000/EMUI_DEFAULT.hwt"));

        drawerItem(R.id.pro);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProDialog);

        // The profile item opens ProfileActivity only with a signed-in user; the next test shows
        // the sign-in flow it starts otherwise.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("u1", "Ann", null));
        drawerItem(R.id.nav_profile);
        assertEquals(ProfileActivity.class.getName(), nextStarted());
    }

    @Test
    public void signInIsAskedForAndItsFailuresAnswered() {
        drawerItem(R.id.nav_profile);
        // Sign-in is started for a result, so the shadow can later deliver results to this
        // activity.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.firebase.ui.auth.KickoffActivity", signIn.getComponent().getClassName());

        View screen = main.getWindow().getDecorView();
        // A cancel with no data is reported as "Sign in cancelled", while a cancel whose data
        // carries error code 10 is reported as "No internet connection".
        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        waitFor(() -> shows(screen, "Sign in cancelled"));

        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED,
                new Intent().putExtra(IdpResponse.EXTRA_ERROR_CODE, 10));
        waitFor(() -> shows(screen, "No internet connection"));
    }

    @Test
    public void nightModeIsForPremiumOnly() {
        // Without premium, the toggle shows the Pro offer and leaves the preference off.
        drawerItem(R.id.nightModeToggle);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProDialog);
        assertFalse(NightModePrefs.isEnabled(app));

        // Once premium is set, the same toggle stores night mode and sets the process-wide default
        // to MODE_NIGHT_YES, which tearDown puts back.
        BillingManager.getInstance().setPremium(true);
        drawerItem(R.id.nightModeToggle);

        assertTrue(NightModePrefs.isEnabled(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theDataSaverSwitchIsKeptAndTheThemeManagerOpensOrIsReportedMissing() {
        Switch saver = main.findViewById(R.id.dataSaveMode_On_Off);
        saver.setChecked(true);
        assertTrue(DataSaverPrefs.isEnabled(app));

        // With activity checking on, starting an unresolvable component fails, so the first tap
        // finds no theme manager app and must show a new dialog; after the component is
        // registered, the same item starts it.
        shadowOf(app).checkActivities(true);
        Dialog before = ShadowDialog.getLatestDialog();
        drawerItem(R.id.nav_themes_app);
        assertTrue(ShadowDialog.getLatestDialog() != before);

        ComponentName themeManager = new ComponentName("com.huawei.android.thememanager",
                "com.huawei.android.thememanager.HwThemeManagerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(themeManager);
        drawerItem(R.id.nav_themes_app);
        assertEquals(themeManager.getClassName(), nextStarted());
    }

    @Test
    public void aPoorConnectionSwitchesTheDataSaverOnAndABetterOneLeavesIt() {
        ConnectionClassManager manager = ConnectionClassManager.getInstance();
        // Each sample is 1000 bytes in 100 ms, that is 80 kbit/s; ten of them make the measured
        // class poor, which turns the data saver on and checks the switch.
        for (int i = 0; i < 10; i++) manager.addBandwidth(1000, 100);
        waitFor(() -> DataSaverPrefs.isEnabled(app));
        assertTrue(((Switch) main.findViewById(R.id.dataSaveMode_On_Off)).isChecked());

        // Sixty samples of 10,000,000 bytes in 100 ms, about 800,000 kbit/s, improve the class,
        // yet the saver must stay on.
        for (int i = 0; i < 60; i++) manager.addBandwidth(10000000, 100);
        waitFor(() -> true);

        assertTrue(DataSaverPrefs.isEnabled(app));
    }

    @Test
    public void theRatingSheetOpensTheFeedbackScreenAndCountsDismissals() {
        // The rating sheet is already the latest dialog right after the first start.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.showRatingPage).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextStarted());
        assertFalse(RatingPrefs.shouldShow(app));

        // every close of the sheet counts, the rated one too; the third close ends the prompts
        RatingPrefs.setRated(app, false);
        // Counting the rated close, this is the second close; setRated(false) clears only the
        // rated flag, so the sheet can show again on the next start.
        RatingPrefs.recordDismiss(app);
        ActivityController<ThemesActivity> again = Robolectric.buildActivity(ThemesActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.ratingDialogDismiss).performClick();
        waitFor(() -> true);

        assertFalse(RatingPrefs.shouldShow(app));
        // The second activity is destroyed here, since only the first one's controller comes from
        // setUp.
        again.destroy();
    }
}
