/*
 * Turns incoming Firebase messages into notifications that open ThemesActivity. onMessageReceived
 * takes the title and body keys of the data payload, or the notification part when there is no
 * data. logAndShow fills in defaults, and showNotification builds the notification on the
 * app_updates_channel channel, creating that channel first on Android O and later.
 */
package ru.tortador.lab.thememanager.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.activities.ThemesActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String logTag = "FirebaseMessagingService";

    /**
     * The title's hash is both the notification id and the PendingIntent request code. A new
     * message with the same title therefore replaces the earlier notification, and
     * FLAG_UPDATE_CURRENT refreshes its intent.
     */
    private void showNotification(String tag, String message) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs for every notification; creating a channel whose id already exists does not add
            // a second one.
            createNotificationChannel();
        }

        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // The channel id must match the one in createNotificationChannel, or the notification is
        // not shown on API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "app_updates_channel");
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setContentTitle(tag).setContentText(message).setSmallIcon(R.drawable.ic_stat_icon_noback).setLargeIcon(notificationLargeIconBitmap)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        Intent intent = new Intent(this, ThemesActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        nm.notify(tag.hashCode(), notification);
    }

    private void handleDataPayload(Map<String, String> payload) {
        // Missing keys give null here; logAndShow replaces them.
        String title = payload.get("title");
        String body = payload.get("body");
        logAndShow(title, body);
    }

    private void createNotificationChannel() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("app_updates_channel", "App Updates", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Important app updates, such as new themes etc :)");
        channel.enableLights(true);
        // Notifications on this channel make no sound, only a blue light.
        channel.setSound(null, null);
        channel.setLightColor(Color.BLUE);
        nm.createNotificationChannel(channel);
    }

    private void logAndShow(String title, String body) {
        // A missing or empty title becomes the app name, which also keeps tag.hashCode() in
        // showNotification from failing on null.
        if (title == null || title.isEmpty()) {
            title = getString(R.string.app_name);
        }
        if (body == null) {
            body = "";
        }

        Log.d(logTag, "Message Notification Title: " + title);
        Log.d(logTag, "Message Notification Body: " + body);
        showNotification(title, body);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "From: " + remoteMessage.getFrom());
        // When both parts are present, the data payload wins. A message with neither shows
        // nothing.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            Log.d(logTag, "Message data payload: " + data);
            handleDataPayload(data);
        } else if (remoteMessage.getNotification() != null) {
            logAndShow(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

}
