/*
 * Static helpers shared by the app's Robolectric tests. reset runs first in each test and puts the
 * stub server and the themes folder back to a known state. waitFor and await then poll the main
 * looper so results posted from the app's background threads arrive and the test can read them.
 */
package ru.tortador.lab.thememanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import ru.tortador.lab.thememanager.Managers.Constants;
import stubserver.StubServer;

/** What every test of the app needs: the stub server, an empty HWThemes folder, and waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stub server (once), forgets its users, likes and downed hosts, and empties
     * HWThemes. Constants fixed its path when the first test ran, so external storage (which the
     * FileProvider reads) is pointed at that test's folder again.
     */
    public static void reset() {
        StubServer.start();
        StubServer.reset();
        // Constants.THEMES_PATH names the HWThemes folder; its parent becomes the external storage
        // directory below.
        File themes = new File(Constants.THEMES_PATH);
        delete(themes);
        themes.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(themes.getParentFile().toPath());
    }

    /** Runs the main looper until the condition holds, for the app's background threads. */
    public static void waitFor(BooleanSupplier condition) {
        // A 20 second limit; fail throws an AssertionError, which ends the loop and the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Running the looper's pending tasks lets results posted from background threads reach
            // their callbacks and LiveData; the sleep gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, to run tasks that were posted at the same
        // moment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first value that the LiveData gets. */
    public static <T> T await(LiveData<T> data) {
        // A LiveData that never gets a non-null value makes this time out after 20 seconds.
        waitFor(() -> data.getValue() != null);
        return data.getValue();
    }

    /**
     * Depth first: children are removed before their folder, because File.delete fails on a folder
     * that still has contents; a plain file has null listFiles and is simply deleted.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
