/*
 * Tests the rating screen of FeedBackActivity and what it writes to the Firebase Realtime
 * Database. Each test first empties the feedback node; rate sets the stars and runs the looper so
 * the screen can react; recordedFeedback reads back the single entry the screen wrote. Low ratings
 * lead to the email form and a dialog, high ratings to the store link with a web fallback, and the
 * BugReport extra to the form without stars.
 */
package ru.tortador.lab.thememanager.activities.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import ru.tortador.lab.thememanager.R;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Before
    public void clearFeedback() {
        // Writing null removes the whole node, so recordedFeedback's count of one sees only this
        // test's entry.
        FirebaseDatabase.getInstance().getReference().child("feedback").setValue(null);
    }

    /** The one entry under feedback/<time> that the screen wrote. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> recordedFeedback() {
        // A one-element array serves as a holder because the anonymous listener can only capture
        // effectively final locals.
        Object[] read = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("feedback").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Read right after the listener is added, so the test depends on the callback having
        // already run by this point.
        Map<String, Object> entries = (Map<String, Object>) read[0];
        assertEquals(1, entries.size());
        // The key is a time the test cannot know, so the only value is taken instead.
        return (Map<String, Object>) entries.values().iterator().next();
    }

    private static Activity rate(Activity activity, float stars) {
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(stars);
        // Half a second of looper time lets the rating change update the text, the button and the
        // form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void lowRatingRecordsTheFormWithRatingAndDeviceDetails() {
        // Two stars takes the low-rating path: the top text asks what went wrong and the form
        // stays visible.
        Activity activity = rate(Robolectric.setupActivity(FeedBackActivity.class), 2f);
        assertEquals(activity.getString(R.string.rating_feed_bad_msg), ((TextView) activity.findViewById(R.id.feedTopText)).getText().toString());

        ((EditText) activity.findViewById(R.id.feed_email)).setText("user@mail.example");
        ((EditText) activity.findViewById(R.id.feed_feed)).setText("More fonts, please");
        activity.findViewById(R.id.feedButton).performClick();

        Map<String, Object> feedback = recordedFeedback();
        // The float rating is stored as its string form, so 2f becomes "2.0"; the device model is
        // stored in a nested map.
        assertEquals("2.0", feedback.get("Rating"));
        assertEquals("user@mail.example", feedback.get("Email"));
        assertEquals("More fonts, please", feedback.get("Msg"));
        assertEquals(Build.MODEL, ((Map<?, ?>) feedback.get("Phone Details")).get("Model"));
        // A dialog is left showing after the form is sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void highRatingOffersTheStoreAndThanksOnReturn() {
        // Four stars takes the high-rating path: the button points to the store and the email
        // field is gone.
        Activity activity = rate(Robolectric.setupActivity(FeedBackActivity.class), 4f);
        Button button = activity.findViewById(R.id.feedButton);
        assertEquals(activity.getString(R.string.rating_feed_toGPlay), button.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.feed_email).getVisibility());

        button.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The first attempt is the market scheme for the app's own package.
        assertEquals("market://details?id=ru.tortador.lab.thememanager", store.getDataString());
        // Pressing the button records GPlayOpen as "Yes" before the store returns.
        assertEquals("Yes", recordedFeedback().get("GPlayOpen"));

        // Even a cancelled result from the store ends with a dialog.
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storeLinkFallsBackToTheWebPageWithoutAStoreApp() {
        Activity activity = rate(Robolectric.setupActivity(FeedBackActivity.class), 5f);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.tortador.lab.thememanager"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, starting an intent that no activity resolves fails; only the
        // web URL resolves, to the fake browser, so the market intent fails and the screen must
        // fall back to the web page.
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.findViewById(R.id.feedButton).performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bugReportModeRecordsBugReportAndShowsTheForm() {
        Intent intent = new Intent().putExtra("BugReport", true);
        Activity activity = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();

        // In bug report mode the entry is written during setup, with no click, and Rating holds
        // "BugReport".
        assertEquals("BugReport", recordedFeedback().get("Rating"));
        assertEquals(View.GONE, activity.findViewById(R.id.ratingBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_email).getVisibility());
        assertEquals(activity.getString(R.string.emoji_beta_bugrepo_msg), ((TextView) activity.findViewById(R.id.feedTopText)).getText().toString());
    }
}
