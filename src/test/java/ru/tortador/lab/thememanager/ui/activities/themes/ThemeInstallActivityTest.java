/*
 * Tests the theme detail screen. It covers the size label, download through the Downloader
 * service, the following install steps, failure reporting, cancelling by long press, and liking a
 * theme as a signed-in user. Robolectric does not run started services, so runDownload takes the
 * recorded service intent and runs Downloader on the test thread. Main-looper idling then delivers
 * the service's results to the screen. The controller field links open and tearDown, and tearDown
 * destroys the screen and signs out so that no receiver or user leaks into the next test.
 */
package ru.tortador.lab.thememanager.ui.activities.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;

import ru.tortador.lab.thememanager.Downloader;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.preferences.DownloadController;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

@RunWith(RobolectricTestRunner.class)
public class ThemeInstallActivityTest {

    /**
     * Base theme item; tests derive variants by string replacement, such as swapping in
     * Missing.hwt or renaming it to Pixel Light.
     */
    private static final String DARK_OCEAN = "{\"title\":\"Dark Ocean\",\"summary\":\"Dark blue theme\",\"screen\":\"THEMES_EMUI/Themes/DarkOcean/preview.jpg\","
            + "\"folder\":\"DarkOcean\",\"link\":\"THEMES_EMUI/Themes/DarkOcean/DarkOcean.hwt\",\"type\":\"EMUI5\","
            + "\"shot1\":\"THEMES_EMUI/Themes/DarkOcean/shot1.jpg\",\"shot2\":\"THEMES_EMUI/Themes/DarkOcean/shot2.jpg\",\"shot3\":\"THEMES_EMUI/Themes/DarkOcean/shot3.jpg\"}";

    /**
     * Set by open and read by tearDown; it stays null in a test that never opens the screen, which
     * tearDown checks.
     */
    private ActivityController<ThemeInstallActivity> controller;

    /**
     * Builds the screen with an explicit component and the theme JSON as clickedItem, and keeps
     * its controller for lifecycle calls and tearDown.
     */
    private ThemeInstallActivity open(String themeJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeInstallActivity.class).putExtra("clickedItem", themeJson);
        controller = Robolectric.buildActivity(ThemeInstallActivity.class, intent).setup();
        return controller.get();
    }

    /** Runs the download service on the intent the screen started, as the system would. */
    private void runDownload() {
        // Takes the service intent the screen started; the assertion fails fast if the screen
        // started nothing, or something other than Downloader.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Downloader.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so the file is complete when this
        // returns.
        Robolectric.buildIntentService(Downloader.class, service).create().handleIntent();
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The broadcast manager outlives the test: the screen must drop its receiver.
        if (controller != null) controller.pause().stop().destroy();
        // Signing out keeps a user signed in by a like test from carrying into the next test.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void detailShowsSizeDownloadsThemeAndOpensInstallSteps() throws Exception {
        ThemeInstallActivity activity = open(DARK_OCEAN);
        Button download = activity.findViewById(R.id.bt_download);
        assertEquals("Dark Ocean", ((TextView) activity.findViewById(R.id.txt_theme_name)).getText().toString());
        // Three engine items, matching the shot1 to shot3 entries in the JSON.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_engine)).getAdapter().getItemCount());
        // The size arrives asynchronously; the label ends in " MB)" once it is known.
        waitFor(() -> download.getText().toString().endsWith(" MB)"));

        download.performClick();
        runDownload();
        assertTrue(new File(Constants.THEMES_PATH, "Dark Ocean.hwt").length() > 0);
        // The service's completion reaches the screen through callbacks queued on the main looper;
        // idling runs them so the screen can start the install steps and relabel the button.
        shadowOf(Looper.getMainLooper()).idle();

        Intent steps = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallScrollActivity.class.getName(), steps.getComponent().getClassName());
        assertEquals(activity.getString(R.string.download_onSuccess), download.getText().toString());
        InstallScrollActivity install = Robolectric.buildActivity(InstallScrollActivity.class, steps).setup().get();
        RecyclerView cards = install.findViewById(R.id.recycler_engine);
        assertEquals(3, cards.getAdapter().getItemCount());
        // Without measure and layout no view holders exist, and findViewHolderForAdapterPosition
        // would return null.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 4000);
        // The second card, at position 1, must start the device's own theme manager activity by
        // its fixed component name.
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent manager = shadowOf(install).getNextStartedActivity();
        assertEquals("com.huawei.android.thememanager.HwThemeManagerActivity", manager.getComponent().getClassName());
    }

    @Test
    public void failedDownloadShowsItsError() throws Exception {
        // The link is replaced with Missing.hwt, a file the download is expected not to find.
        ThemeInstallActivity activity = open(DARK_OCEAN.replace("DarkOcean.hwt", "Missing.hwt"));
        // The pause/resume round trip comes before the click, so the failure report must still
        // reach a screen that has been resumed.
        controller.pause().resume();
        activity.findViewById(R.id.bt_download).performClick();
        // The same service instance first finishes another theme's download.
        Intent failing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A copy of the screen's intent with another file name and the real DarkOcean link, so the
        // first handleIntent finishes a successful download.
        Intent other = new Intent(failing).putExtra("FILEN_EXTRA", "Other")
                .putExtra("URL_EXTRA", failing.getStringExtra("URL_EXTRA").replace("Missing.hwt", "DarkOcean.hwt"));
        IntentServiceController<Downloader> service = Robolectric.buildIntentService(Downloader.class, other).create().handleIntent();
        // Swapping the failing extras into the same service intent makes the second run download
        // the missing file on an instance that has already completed one download.
        service.getIntent().replaceExtras(failing);
        service.handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // Download notifications are keyed by the title's hashCode; after the failure none may
        // remain under "Dark Ocean".
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification("Dark Ocean".hashCode()));

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text must carry the exception name, so the user sees why the download failed.
        assertTrue(((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString().contains("FileNotFoundException"));
        // Exactly one dialog: the earlier Other download must not have shown one on this screen,
        // and the failure only one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // the button is back, so the user can try again
        Button download = activity.findViewById(R.id.bt_download);
        assertTrue(download.isClickable());
        assertEquals(activity.getString(R.string.download_onPreStart), download.getText().toString());
    }

    @Test
    public void aNewIntentShowsTheNewThemesLikeAndDownloadsIt() throws Exception {
        // A signed-in user is needed before the like button becomes visible.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("user-28", "User", null));
        // Likes DarkOcean on the server before the screen opens, so the first theme starts in the
        // liked state.
        liked("user-28", "DarkOcean", "add_like_theme");
        ThemeInstallActivity activity = open(DARK_OCEAN);
        FloatingActionButton like = activity.findViewById(R.id.floatingLike);
        waitFor(() -> like.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.bt_download).performClick();
        runDownload();
        shadowOf(Looper.getMainLooper()).idle();

        // Same item with title and folder renamed, so links, screenshots and folder all point at
        // PixelLight.
        String pixelLight = DARK_OCEAN.replace("Dark Ocean", "Pixel Light").replace("DarkOcean", "PixelLight");
        // newIntent reuses the same activity, so the like view found earlier is still the one on
        // screen.
        controller.newIntent(new Intent(activity, ThemeInstallActivity.class).putExtra("clickedItem", pixelLight));
        waitFor(() -> like.getVisibility() == View.VISIBLE);
        like.performClick();
        // The like must be recorded under PixelLight, proving the screen switched to the new item
        // and did not stay on DarkOcean.
        waitFor(() -> "true".equals(liked("user-28", "PixelLight", "is_theme_liked")));
        activity.findViewById(R.id.bt_download).performClick();
        // runDownload asserts that the second click again started Downloader, this time for the
        // new theme.
        runDownload();
    }

    @Test
    public void longPressDuringDownloadCancelsIt() throws Exception {
        ThemeInstallActivity activity = open(DARK_OCEAN);
        Button download = activity.findViewById(R.id.bt_download);
        // Before any progress has arrived, a long press is not consumed.
        assertFalse(download.performLongClick());

        // The progress broadcast action is the title plus "_InProg"; the screen shows the curProg
        // text verbatim on the button.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("Dark Ocean_InProg").putExtra("curProg", " 1MB / 2 MB 50%"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" 1MB / 2 MB 50%", download.getText().toString());
        // Once a download is in progress, the long press is consumed and opens a bottom sheet with
        // a cancel action.
        assertTrue(download.performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_cancel).performClick();
        assertTrue(DownloadController.getInstance().isCancelled());
        // DownloadController is a singleton, so its cancelled flag is reset here to keep later
        // downloads from starting cancelled.
        DownloadController.getInstance().reset();
    }

    @Test
    public void signedInUserLikesAndUnlikes() throws Exception {
        FirebaseAuth.getInstance().signIn(new FirebaseUser("user-14", "User", null));
        ThemeInstallActivity activity = open(DARK_OCEAN);
        FloatingActionButton like = activity.findViewById(R.id.floatingLike);
        waitFor(() -> like.getVisibility() == View.VISIBLE);

        like.performClick();
        // The like state is checked on the server, so each click must finish its request before
        // the next toggle.
        waitFor(() -> "true".equals(liked("user-14", "DarkOcean", "is_theme_liked")));
        like.performClick();
        waitFor(() -> "false".equals(liked("user-14", "DarkOcean", "is_theme_liked")));
    }

    /**
     * Asks the test server for a route with the uid and folder, for example is_theme_liked, and
     * returns the body text such as "true" or "false". execute blocks, which is acceptable inside
     * waitFor polling. Any failure returns the exception's text instead of throwing, so a
     * comparison with "true" just fails and waitFor keeps polling.
     */
    private static String liked(String uid, String folder, String route) {
        try {
            return new OkHttpClient().newCall(new Request.Builder().url("http://mirror-b.example:3010/" + route + "/" + uid + "/" + folder).build())
                    .execute().body().string();
        } catch (Exception e) {
            return e.toString();
        }
    }
}
