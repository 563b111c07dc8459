/*
 * Runs FileDownloader under Robolectric against ApiConfig.baseUrl and records the listener's
 * callbacks as strings in events. download starts the transfer and blocks through
 * TestSupport.waitFor until the first event arrives. Progress callbacks are ignored, so only
 * completion or an error is recorded.
 */
package ru.tortador.lab.thememanager.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        // A started Robolectric activity serves as the downloader's Activity argument.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void download(String path) {
        new FileDownloader(activity, ApiConfig.baseUrl + path, "saved.hwt", new FileDownloader.DownloadListener() {
            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onError(String error) {
                events.add("error " + error);
            }
        }).start();
        TestSupport.waitFor(() -> !events.isEmpty());
    }

    @Test
    public void writesTheFileIntoHwThemes() throws Exception {
        download("THEMES_EMUI/Themes/DarkOcean/DarkOcean.hwt");

        // Exactly one event, so no error was reported alongside the completion.
        assertEquals(List.of("complete"), events);
        try (ZipFile zip = new ZipFile(new File(Constants.THEMES_PATH, "saved.hwt"))) {
            // The saved file must open as a zip holding description.xml, showing a theme archive
            // was written.
            assertNotNull(zip.getEntry("description.xml"));
        }
    }

    @Test
    public void reportsAnHttpError() {
        download("THEMES_EMUI/Themes/Missing.hwt");

        // The listener adds the "error " prefix, so the message must begin with the exception's
        // class name; the actual text is the assertion message on failure.
        assertTrue(events.get(0), events.get(0).startsWith("error java.io.FileNotFoundException"));
    }
}
