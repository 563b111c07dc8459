/*
 * Tests the profile screen for a signed-in user. signIn sets a FirebaseUser whose photo is a
 * served preview image, and the test records likes by calling the server's like URLs directly
 * before opening the activity. The screen must then show the name, a round-cropped photo, and one
 * pager page each for liked themes and liked fonts; it must also sign out from its menu. The
 * second test checks that a failed list load shows the error text and deletes the cached list. The
 * after-method signs out and puts mirror-b back up.
 */
package ru.tortador.lab.thememanager.ui.activities.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.Network.RequestUrls;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void signIn() {
        TestSupport.reset();
        // The id "user-1" is the one the like URLs use below, so the likes belong to this user.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("user-1", "Ann Example",
                Uri.parse(ApiConfig.baseUrl + "THEMES_EMUI/Themes/DarkOcean/preview.jpg")));
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        StubServer.setDown("mirror-b.example", false);
    }

    /**
     * Sends a plain GET and closes the response unread; only the server-side effect matters, and
     * OkHttp throws only on I/O failure, not on an error status.
     */
    private static void get(String url) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
    }

    /** The titles of the grid on the page at position, after it has loaded. */
    private static List<String> titlesOnPage(ProfileActivity activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        // Idling the main looper after setCurrentItem lets the pager create the page at that
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.getChildAt(position);
        RecyclerView grid = page.findViewById(R.id.recycler_engine);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // Exact 480 by 800 specs make the grid lay out its children; only the laid-out children
        // are read, so titles beyond the first screen would be missed.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.android_gridview_text)).getText().toString());
        }
        return titles;
    }

    @Test
    public void profileShowsTheUserWithTheThemesAndFontsTheyLikedAndSignsOut() throws Exception {
        get(RequestUrls.addLikeUrl("user-1", "DarkOcean"));
        get(RequestUrls.likeFontUrl("user-1", "LatoThin"));
        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);

        assertEquals("Ann Example", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        ImageView photo = activity.findViewById(R.id.profile_image);
        Drawable.ConstantState placeholder = activity.getDrawable(R.drawable.ic_person_black_36dp).getConstantState();
        // The photo loads asynchronously, so the test waits until the drawable no longer shares
        // the placeholder's constant state.
        waitFor(() -> photo.getDrawable().getConstantState() != placeholder);
        Bitmap round = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A transparent corner (alpha 0) and an opaque centre (alpha 255) show that the photo was
        // cropped to a circle.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(255, Color.alpha(round.getPixel(round.getWidth() / 2, round.getHeight() / 2)));
        // Page 0 lists liked themes and page 1 liked fonts, with names shown spaced, "DarkOcean"
        // as "Dark Ocean".
        assertEquals(List.of("Dark Ocean"), titlesOnPage(activity, 0));
        assertEquals(List.of("Lato Thin"), titlesOnPage(activity, 1));

        activity.findViewById(R.id.profile_menu_popup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content is a ListView; its first item signs the user out and finishes the
        // activity.
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedListShowsTheErrorAndClearsTheCache() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Themes-Data-New.json");
        // createNewFile returning true shows the cache file did not exist before, so its absence
        // afterwards proves the failed load deleted it.
        assertTrue(cached.createNewFile());
        // Taking mirror-b down makes the list request fail.
        StubServer.setDown("mirror-b.example", true);
        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);

        TextView status = ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.loading_pro_themes_text);
        waitFor(() -> status.getText().toString().equals(activity.getString(R.string.error_splash)));
        assertFalse(cached.exists());
    }
}
