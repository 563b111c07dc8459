/*
 * Tests the API-backed font page and its install screen against the stub server: three fonts
 * listed, a download that fails once on a downed mirror, a .hwt written to THEMES_PATH, the step
 * on to InstallScrollActivity, and likes. Each test signs in as "reader", and tearDown resets
 * premium, signs out and restores the US locale, since all three are process-wide. liked and get
 * call the like endpoints directly, so assertions see the server's state rather than the screen's.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import ru.tortador.lab.thememanager.Classes.FontData;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.billing.BillingManager;
import ru.tortador.lab.thememanager.Network.RequestUrls;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FontsDataActivityTest {

    @Before
    public void setUp() {
        FontScreens.prepare();
        // The user id "reader" matches the one the like URLs below are built with.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("reader", "Reader", null));
    }

    @After
    public void tearDown() {
        BillingManager.getInstance().setPremium(false);
        FirebaseAuth.getInstance().signOut();
        // The default locale is JVM-wide and one test changes it, so it is restored after every
        // test.
        Locale.setDefault(Locale.US);
    }

    private static boolean liked(String folder) {
        try {
            // Only the literal body "true" counts as liked; any other answer counts as not liked.
            return get(RequestUrls.fontLikeStatusUrl("reader", folder)).equals("true");
        } catch (IOException e) {
            // The checked exception is wrapped so liked can be polled inside waitFor's lambda.
            throw new AssertionError(e);
        }
    }

    private static String get(String url) throws IOException {
        // A plain GET whose body is read as a string; the status code is not checked.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** The font page's grid, once it shows the fonts of the API. */
    private static RecyclerView fontGrid(FontsDataActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler_engine);
        // The count is not used here; callers assert on it.
        FontScreens.waitForItems(grid);
        return grid;
    }

    private static FontsDataInstallActivity openFont(FontsDataActivity activity, int position) {
        FontScreens.clickItem(fontGrid(activity), position);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The grid click only records an intent; the install screen is built from it here.
        return Robolectric.buildActivity(FontsDataInstallActivity.class, open).setup().get();
    }

    @Test
    public void apiFontDownloadsAndIsLiked() throws IOException {
        FontsDataActivity activity = Robolectric.setupActivity(FontsDataActivity.class);
        assertEquals(3, fontGrid(activity).getAdapter().getItemCount());

        FontsDataInstallActivity install = openFont(activity, 0);
        // The font arrives as JSON under fontDataExtraKey; decoding it gives the expected title
        // and folder.
        FontData font = new Gson().fromJson(install.getIntent().getStringExtra(FontsDataInstallActivity.fontDataExtraKey), FontData.class);
        assertEquals(font.getTitle(), ((TextView) install.findViewById(R.id.font_install_title)).getText().toString());

        Button getFont = install.findViewById(R.id.font_install_getfont);
        StubServer.setDown("mirror-a.example", true);
        getFont.performClick();
        // This screen marks the end of the failed attempt by making the button clickable again, so
        // that is what the wait checks.
        TestSupport.waitFor(getFont::isClickable);
        StubServer.setDown("mirror-a.example", false);
        getFont.performClick();
        TestSupport.waitFor(() -> getFont.getText().toString().equals(install.getString(R.string.download_onSuccess_Font)));
        // The archive is named after the font title plus ".hwt"; a description.xml entry shows a
        // theme was packaged.
        try (ZipFile hwt = new ZipFile(new File(Constants.THEMES_PATH, font.getTitle() + ".hwt"))) {
            assertTrue(hwt.getEntry("description.xml") != null);
        }
        getFont.performClick();
        Intent next = shadowOf(install).getNextStartedActivity();
        assertEquals(InstallScrollActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFont", false));

        View like = install.findViewById(R.id.floatingLike);
        // The like button appears only once the screen is ready for likes, so the tap waits for it
        // to be shown.
        TestSupport.waitFor(like::isShown);
        like.performClick();
        // The server is polled until the like is recorded.
        TestSupport.waitFor(() -> liked(font.getFolder()));
    }

    @Test
    public void theLikeStatusIsShownWithoutSendingALike() throws IOException {
        // All three folders are liked first, so whichever font sits first is already liked and a
        // tap must remove the like rather than send one.
        for (String folder : new String[]{"LatoThin", "HandScript", "RobotoBold"}) get(RequestUrls.likeFontUrl("reader", folder));
        FontsDataInstallActivity install = openFont(Robolectric.setupActivity(FontsDataActivity.class), 0);
        String folder = new Gson().fromJson(install.getIntent().getStringExtra(FontsDataInstallActivity.fontDataExtraKey), FontData.class).getFolder();
        View like = install.findViewById(R.id.floatingLike);
        TestSupport.waitFor(like::isShown);

        like.performClick();
        TestSupport.waitFor(() -> !liked(folder));
    }

    @Test
    public void theProButtonStillFollowsThePurchaseAfterAStop() {
        FontsDataActivity activity = Robolectric.setupActivity(FontsDataActivity.class);
        FontScreens.clickItem(fontGrid(activity), 0);
        ActivityController<FontsDataInstallActivity> install = Robolectric.buildActivity(FontsDataInstallActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The stop and restart cycle runs before premium changes, so the PRO button must still
        // follow the purchase afterwards; tearDown resets premium.
        install.pause().stop().restart().start().resume();

        BillingManager.getInstance().setPremium(true);
        assertEquals(View.GONE, install.get().findViewById(R.id.font_install_pro).getVisibility());
    }

    @Test
    public void signedOutTheLikeAsksToSignIn() {
        // Signed out before the screen opens, so the like tap shows the sign-in dialog, whose
        // confirm leads to the sign-in flow.
        FirebaseAuth.getInstance().signOut();
        FontsDataInstallActivity install = openFont(Robolectric.setupActivity(FontsDataActivity.class), 0);
        install.findViewById(R.id.floatingLike).performClick();

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(KickoffActivity.class.getName(), shadowOf(install).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLanguageWithoutFontsGetsTheEnglishOnes() {
        // With German there are no fonts for the language, so the page must fall back to the three
        // English ones.
        Locale.setDefault(Locale.GERMAN);
        assertEquals(3, fontGrid(Robolectric.setupActivity(FontsDataActivity.class)).getAdapter().getItemCount());
    }

    @Test
    public void theApiErrorIsShown() {
        // With this mirror down the font API fails, and the loading text must show the 503 status.
        StubServer.setDown("mirror-b.example", true);
        FontsDataActivity activity = Robolectric.setupActivity(FontsDataActivity.class);
        TextView message = activity.findViewById(R.id.loading_pro_themes_text);
        TestSupport.waitFor(() -> message.getText().toString().contains("503"));
    }
}
