/*
 * A process-wide cancel flag for downloads. The screen calls cancelDownload, the service polls
 * isCancelled, and reset() clears the flag for the next run.
 */
package ru.tortador.lab.thememanager.Managers.preferences;

/**
 * Carries a cancel request from the screen to the download service.
 */
public class DownloadController {
    private static final DownloadController instance = new DownloadController();
    /**
     * volatile, so a flag set on one thread is seen by a polling thread on another.
     */
    private volatile boolean cancelled = false;

    public static DownloadController getInstance() {
        return instance;
    }

    public void cancelDownload() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Until reset() is called, the flag stays set, and every later check still reports the
     * download as cancelled.
     */
    public void reset() {
        cancelled = false;
    }
}
