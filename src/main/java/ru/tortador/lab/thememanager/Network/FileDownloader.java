/*
 * Fetches one URL into a named file. start() resets the running flag and byte count, then spawns a
 * thread that runs download(). download() reads the response in 4096-byte chunks and posts a
 * progress string after each chunk. cancel() clears the volatile running flag, which the loop
 * checks after each read. When that happens the file is closed with partial content, and neither
 * onComplete nor onError is posted. All counters are written by the worker thread and read by
 * runnables on the UI thread.
 */
package ru.tortador.lab.thememanager.Network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import ru.tortador.lab.thememanager.Managers.Constants;

/**
 * Downloads a URL into Constants.THEMES_PATH on a background thread. Progress, completion
 * and errors are reported on the activity's UI thread. The context must be an Activity, or the
 * constructor throws ClassCastException.
 */
public class FileDownloader {

    private String url;
    private DownloadListener listener;
    private String fileName;

    private Activity activity;

    private int contentLength = 0;
    private int downloadedBytes = 0;
    private int downloadedMb = 0;

    private int responseCode = 0;

    private volatile boolean running = true;

    public FileDownloader(Context context, String url, String filename, DownloadListener listener) {
        this.activity = (Activity) context;
        this.url = url;
        this.listener = listener;
        this.fileName = filename;
    }

    private void download() {
        try {

            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection)connection;
            connection.connect();
            responseCode = httpConn.getResponseCode();

            File dir = new File(Constants.THEMES_PATH);
            // mkdir creates only the last directory of THEMES_PATH, so its parent must already
            // exist.
            dir.mkdir();

            File outputFile = new File(dir, fileName);

            // FileOutputStream truncates an existing file of the same name, so a repeat download
            // overwrites it.
            FileOutputStream fos = new FileOutputStream(outputFile);
            BufferedOutputStream output = new BufferedOutputStream(fos);

            InputStream input = connection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(input);
            // Progress uses this total; e.g. 5 MB read of 10 MB shows " 5MB / 10 MB 50%".
            contentLength = connection.getContentLength();

            int bytesRead = -1;
            byte[] buffer = new byte[4096];

            // running is tested after read, so on cancel the chunk just read is not written.
            while ((bytesRead = bis.read(buffer)) > 0 && running) {
                output.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;
                // The runnable reads downloadedBytes when it runs on the UI thread, not when
                // posted, so the number shown may be ahead of this chunk.
                activity.runOnUiThread(() -> {
                    float progress = (float) downloadedBytes / contentLength * 100f;
                    downloadedMb = downloadedBytes / (1024 * 1024);
                    String msg=" "+downloadedMb+"MB / "+(contentLength / (1024 * 1024))+" MB "+(int)progress+"%";
                    listener.onProgress(msg);
                });
            }

            output.flush();
            output.close();
            bis.close();
            httpConn.disconnect();

            // A cancelled download reaches here with running false and reports nothing.
            if(running) {
                activity.runOnUiThread(() -> {
                    // The counters are reset on the UI thread, after any progress runnables posted
                    // earlier.
                    contentLength = 0;
                    downloadedBytes = 0;
                    listener.onComplete();
                });
            }

        } catch(IOException e) {
            Log.wtf("Error : MalformedURLException ",e);
            e.printStackTrace();
            // Any IOException, from connecting through writing, reaches the listener as
            // e.toString() on the UI thread.
            activity.runOnUiThread(() -> listener.onError(e.toString()));
        }

    }

    public void start() {
        running = true;
        // contentLength is not reset here; a completed run clears it in the onComplete runnable.
        downloadedBytes = 0;
        new Thread(() -> download()).start();
    }

    public void cancel() {
        this.running = false;
    }

    public interface DownloadListener {
        public void onComplete();
        public void onProgress(String progress);
        public void onError(String error);
    }

}
