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
import android.support.v4.a.ac;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.b;

import java.util.Map;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.activities.ThemesActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String logTag = "FirebaseMessagingService";

    /**
     * Both the notification id and the PendingIntent request code are tag.hashCode(), so a new
     * message with the same title replaces the earlier notification.
     */
    private void showNotification(String tag, String message) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on, and the builder below posts to this
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        ac.c b = new ac.c(this, "app_updates_channel");
        b.a(false);
        b.c(true);
        b.a((CharSequence) tag).b(message).a(R.drawable.ic_stat_icon_noback).a(notificationLargeIconBitmap)
                .a(new ac.b().a(message));

        Intent intent = new Intent(this, ThemesActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        b.a(contentIntent);

        Notification notification = b.a();
        nm.notify(tag.hashCode(), notification);
    }

    private void handleDataPayload(Map<String, String> payload) {
        String title = payload.get("title");
        String body = payload.get("body");
        logAndShow(title, body);
    }

    private void createNotificationChannel() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel nc = new NotificationChannel("app_updates_channel", "App Updates", NotificationManager.IMPORTANCE_DEFAULT);
        nc.setDescription("Important app updates, such as new themes etc :)");
        nc.enableLights(true);
        nc.setSound(null, null);
        nc.setLightColor(Color.BLUE);
        nm.createNotificationChannel(nc);
    }

    /**
     * A missing or empty title falls back to the app name, and a null body becomes empty, so the
     * log lines and the builder always get strings.
     */
    private void logAndShow(String title, String body) {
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
    public void a(b remoteMessage) {
        Log.d(logTag, "From: " + remoteMessage.a());
        // A non-empty data payload takes precedence. The notification part is used only when there
        // are no data keys.
        if (remoteMessage.b().size() > 0) {
            Map<String, String> data = remoteMessage.b();
            Log.d(logTag, "Message data payload: " + data);
            handleDataPayload(data);
        } else if (remoteMessage.c() != null) {
            logAndShow(remoteMessage.c().a(), remoteMessage.c().b());
        }
    }

}
