/*
 * Downloads one file per queued intent into the themes folder, running as a foreground service
 * with a progress notification. onHandleIntent copies the intent extras into fields, builds the
 * shared notification builder and starts the foreground notification. It then calls download,
 * which streams the HTTP response to "<name>.hwt" while polling DownloadController for
 * cancellation and reporting progress. Results go out as local broadcasts whose actions begin with
 * the file name, plus one general done broadcast. The notification id and the PendingIntent
 * request code are both fileName.hashCode(), so each later notification for a file replaces the
 * earlier one.
 */
package ru.tortador.lab.thememanager;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DownloadCancelledException;
import ru.tortador.lab.thememanager.Managers.preferences.DownloadController;
import ru.tortador.lab.thememanager.ui.activities.themes.ThemeInstallActivity;

public class Downloader extends IntentService {

    /**
     * Per-intent state: IntentService handles intents one at a time on a single worker thread, so
     * onHandleIntent overwrites these fields before each download and the helper methods read
     * them.
     */
    private String  clickedItemJson;
    private String  url;
    private String  fileName;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    private boolean isEmoji = false;

    /**
     * Set only after the file has been fully written; onHandleIntent checks it to decide whether
     * to post the success notification.
     */
    private boolean downloaded = false;

    public Downloader () {
        super(Downloader.class.getSimpleName());
    }

    private void download() {
        int count;
        try {

            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.connect();
            connection.getResponseCode();
            // mkdir creates only the last directory level. The canonical-path check rejects names,
            // such as ones containing "../", that would place the file outside this directory.
            File stor = new File(Constants.THEMES_PATH);
            stor.mkdir();
            File f = new File(stor,  fileName + ".hwt"); /* File name */
            if (!f.getCanonicalPath().startsWith(stor.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }

            FileOutputStream output = new FileOutputStream(f);
            BufferedOutputStream out = new BufferedOutputStream(output);
            InputStream in = connection.getInputStream();
            BufferedInputStream input = new BufferedInputStream(in);

            byte data[] = new byte[4096];
            long total = 0;
            int fileSize = connection.getContentLength();
            long mLastUpdateTime = System.currentTimeMillis();
            while ((count = input.read(data)) > 0) {
                out.write(data, 0, count);
                total += count;
                // Cancellation and progress are handled only after more than 700 ms have passed
                // since mLastUpdateTime. That stamp is reset only after 2000 ms, so every chunk
                // read in between also checks cancellation and broadcasts progress, while the
                // notification and log update about every 2 s.
                if (System.currentTimeMillis() - mLastUpdateTime > 700) {
                    // A cancelled download deletes the partial file and leaves the loop through
                    // DownloadCancelledException, which is caught below to send the cancel
                    // broadcast.
                    if (DownloadController.getInstance().isCancelled()) {
                        f.delete(); //Delete broken file
                        throw new DownloadCancelledException();
                    }
                    final int downloadedSize = (int) total;
                    // Sizes are whole mebibytes from integer division; for example, 5,242,880 of
                    // 10,485,760 bytes gives " 5MB / 10 MB 50%".
                    String stringProg = " " + downloadedSize / 1048576 + "MB / " + fileSize / 1048576 + " MB " +  (int) ((downloadedSize / (float) fileSize) * 100) + "%";
                    if (System.currentTimeMillis() - mLastUpdateTime > 2000) {
                        mLastUpdateTime = System.currentTimeMillis();
                        showProgressNotification(stringProg);
                        Log.i("Download", stringProg);
                    }
                    broadcastProgress(stringProg);
                }
            }
            // Both done broadcasts fire only after the stream is flushed and closed, so receivers
            // see the complete file.
            out.flush();
            out.close();

            broadcastDone();
            broadcastDoneToRoot(fileName);
            downloaded = true;
        } catch (IOException e) {
            Log.wtf("Downloader", e);
            e.printStackTrace();
            broadcastError(e.toString());
        } catch (DownloadCancelledException ignored){
            broadcastCancel();
        } finally {
            // reset() runs on success, error and cancel alike, before onHandleIntent returns.
            DownloadController.getInstance().reset();
        }
    }

    /**
     * Reuses the shared builder and the foreground notification's id, so the text is updated in
     * place instead of posting a new notification.
     */
    private void showProgressNotification(String progress) {
        builder.setContentText(progress);
        // Issues the notification
        notificationManager.notify(fileName.hashCode(), builder.build());
    }

    /**
     * Called after stopForeground(true) has removed the progress notification. It turns the same
     * builder into a dismissible notification under the same id, whose tap opens
     * ThemeInstallActivity with IsBroadcastDone set.
     */
    private void showSuccessNotification() {
        builder.setContentText(getString(R.string.download_onSuccessNotif));
        builder.setOngoing(false);
        builder.setAutoCancel(true);

        Intent notifi = new Intent(this, ThemeInstallActivity.class);
        notifi.putExtra("clickedItem", clickedItemJson);
        notifi.putExtra("IsBroadcastDone", true);
        notifi.putExtra("isEmoji", isEmoji);

        // Same request code as the PendingIntent in buildNotification; FLAG_UPDATE_CURRENT makes
        // the existing one take these new extras.
        PendingIntent pending = PendingIntent.getActivity(this, fileName.hashCode(), notifi, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pending);
        // Issues the notification
        notificationManager.notify(fileName.hashCode(), builder.build());
    }

    /**
     * The action is fileName + "_InProg", so only receivers registered for this exact file get the
     * progress. The cancel, error and done broadcasts below follow the same naming.
     */
    private void broadcastProgress(String progress) {
        Intent intent = new Intent(fileName + "_InProg");
        intent.putExtra("curProg", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastCancel() {
        Log.i("Downloader", "sendBroadcastOnCancel");
        Intent intent = new Intent(fileName + "_OnCancel");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastError(String message) {
        Log.i("Downloader", "sendBroadcastOnError");
        Intent intent = new Intent(fileName + "_OnError");
        intent.putExtra("errorCode", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastDone() {
        Log.i("Downloader", "sendBroadcastOnDone");
        Intent intent = new Intent(fileName + "_OnDone");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Unlike the others, this uses the fixed action "_GenOnDone" and carries the file name as an
     * extra, for listeners not tied to one file.
     */
    private void broadcastDoneToRoot(String name) {
        Log.i("Downloader", "sendBroadcastOnDoneToRoot");
        Intent intent = new Intent("_GenOnDone");
        intent.putExtra("themeName", name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Called only on Android O and later, where NotificationChannel exists. The id
     * "download_channel" must match the one buildNotification passes to the builder, and sound is
     * disabled for the channel.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "download_channel";
        String description = "Download progress in notification";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(channel, "Download status", importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setSound(null, null);
        mChannel.setLightColor(Color.BLUE);
        notificationManager.createNotificationChannel(mChannel);
    }

    private NotificationCompat.Builder buildNotification() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "download_channel");
        // Ongoing while downloading so the user cannot swipe it away; setOnlyAlertOnce stops
        // repeated progress updates from alerting again.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle(fileName)
                .setContentText(getString(R.string.download_start))
                .setSmallIcon(R.drawable.ic_stat_icon_noback)
                .setLargeIcon(icon);

        Intent notifi = new Intent(this, ThemeInstallActivity.class);
        notifi.putExtra("clickedItem", clickedItemJson);
        notifi.putExtra("isEmoji", isEmoji);
        PendingIntent pending = PendingIntent.getActivity(this, fileName.hashCode(), notifi, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pending);

        return builder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("PRDownloader", "onHandleIntent");

        // Requires FILEN_EXTRA to be present: its hashCode serves as the notification id and the
        // PendingIntent request code.
        clickedItemJson = intent.getStringExtra("JSON_EXTRA");
        url = intent.getStringExtra("URL_EXTRA");
        fileName = intent.getStringExtra("FILEN_EXTRA");
        isEmoji = intent.getBooleanExtra("isEmoji", false);
        // Reset because the same service instance may handle several intents in a row.
        downloaded = false;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        builder = buildNotification();

        startForeground(fileName.hashCode(), builder.build());

        download();

        // Removes the foreground notification before the success one is posted under the same id;
        // after an error or a cancel, no notification stays shown.
        stopForeground(true);
        if (downloaded)
            showSuccessNotification();
    }

}
