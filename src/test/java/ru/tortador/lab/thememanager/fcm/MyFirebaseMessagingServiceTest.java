/*
 * Tests how MyFirebaseMessagingService turns a RemoteMessage into a notification. receive delivers
 * a message and asserts that it posted exactly one notification. The tests then read its title and
 * text from the extras and its target from the saved intent of the PendingIntent. Data fields take
 * precedence over the notification part, the notification part is used when there is no data, and
 * the app name stands in for a missing title.
 */
package ru.tortador.lab.thememanager.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.activities.ThemesActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * JUnit creates a new test instance for each method, so each test gets its own service and
     * starts with no posted notifications.
     */
    private MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    /** The one notification that the message posted. */
    private Notification receive(Map<String, String> data, RemoteMessage.Notification notification) {
        service.onMessageReceived(new RemoteMessage("server", data, notification));
        List<Notification> posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void dataMessagePostsANotificationThatOpensTheMainScreen() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New themes");
        data.put("body", "Five new themes this week");
        // The notification part carries different text, so the assertions show that the data
        // fields won.
        Notification notification = receive(data, new RemoteMessage.Notification("Not shown", "Not shown"));

        assertEquals("New themes", title(notification));
        assertEquals("Five new themes this week", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ThemesActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Posting also creates the app_updates_channel notification channel.
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel("app_updates_channel"));
    }

    @Test
    public void notificationPartIsShownWhenThereIsNoData() {
        // With null data, the title comes from the notification part and the tap still opens
        // ThemesActivity.
        Notification notification = receive(null, new RemoteMessage.Notification("App update", "Fonts are back"));

        assertEquals("App update", title(notification));
        assertEquals(ThemesActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void missingTitleFallsBackToTheAppName() {
        Map<String, String> data = new HashMap<>();
        data.put("body", "Only a body");

        // Data with only a body and no notification part: the title falls back to the app_name
        // string.
        assertEquals(service.getString(R.string.app_name), title(receive(data, null)));
    }
}
