/*
 * Downloads one URL into a named file under Constants.THEMES_PATH on a new background thread.
 * Progress, completion and errors go to a Callback on the Activity's UI thread. runDownload starts
 * the work, and disableDownload clears a volatile flag that ends the copy loop and suppresses
 * onDownloaded. The byte counters are shared between the worker thread and the UI-thread
 * runnables.
 */
package ru.tortador.lab.thememanager.Asyn;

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

import ru.tortador.lab.thememanager.Managers.Constants;

public class DownloadFile {
    private Activity activity;
    private Callback callback;
    private String URL;
    private String fileName;
    private int totalSize = 0;
    private int downloadedSize = 0;
    private int downloadedSizeMB = 0;
    private int responseCode = 0;

    /**
     * Set from another thread by disableDownload; volatile makes the change visible to the worker
     * loop.
     */
    private volatile boolean isRunning = true;

    public DownloadFile(Context context, String URL, String filename, Callback callback) {
        // A Context that is not an Activity throws ClassCastException here, in the constructor.
        this.activity = (Activity) context;
        this.URL = URL;
        this.callback = callback;
        this.fileName = filename;
    }

    public void runDownload() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile();
            }
        });
        thread.start();
    }

    private void downloadFile() {
        try {
            URL url = new URL(URL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            // The download continues whatever this code is; for error statuses
            // HttpURLConnection.getInputStream throws an IOException, which leads to onError.
            responseCode = urlConnection.getResponseCode();

            File folderPath = new File(Constants.THEMES_PATH);
            // mkdir creates only the last folder level and its result is ignored; if the parent is
            // missing, FileOutputStream throws and onError is called.
            folderPath.mkdir();
            File file = new File(folderPath, fileName);
            FileOutputStream fileOutput = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutput);
            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // getContentLength returns -1 when the server sends no length, which makes the
            // percentage below negative.
            totalSize = urlConnection.getContentLength();

            byte[] buffer = new byte[1024 * 4];
            int bufferLength = 0;

            // The read comes before the isRunning check, so after disableDownload one more chunk
            // can be read but not written; read returns -1 at end of stream.
            while ((bufferLength = bufferedInputStream.read(buffer)) > 0 && isRunning) {
                bufferedOutputStream.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 2,621,440 of 5,242,880 bytes gives " 2MB / 5 MB 50%", since
                        // megabytes use integer division by 1048576 and round down; the runnable
                        // reads downloadedSize whenever it runs, which may be after later chunks.
                        float per = ((float) downloadedSize / totalSize) * 100;
                        downloadedSizeMB = downloadedSize / 1048576;
                        String curProg = " " + downloadedSizeMB + "MB / " + totalSize / 1048576 + " MB " + (int) per + "%";
                        callback.onUpdateProgress(curProg);
                    }
                });
            }

            bufferedOutputStream.flush();
            // Closing the buffered stream also closes the FileOutputStream under it.
            bufferedOutputStream.close();

            // A cancelled download keeps the partial file and sends no callback at all.
            if (isRunning) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The counters are reset only on success.
                        totalSize = 0;
                        downloadedSize = 0;
                        callback.onDownloaded();
                    }
                });
            }
        } catch (final IOException e) {
            // This catches every IOException, not just a malformed URL, so connection, HTTP and
            // file errors all end up in onError.
            Log.wtf("Error : MalformedURLException ", e);
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e.toString());
                }
            });
        }
    }

    public interface Callback {
        void onUpdateProgress(String progress);

        void onDownloaded();

        void onError(String error);
    }

    public void disableDownload() {
        isRunning = false;
    }

}
