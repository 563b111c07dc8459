/*
 * Checks the boolean that RESTQuick posts to its result LiveData for a request URL, using the
 * RequestUrls routes.
 */
package ru.tortador.lab.thememanager.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RESTQuickTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = (Application) RuntimeEnvironment.getApplication();
    }

    @Test
    public void answersTheLikeStatus() throws Exception {
        RESTQuick before = new RESTQuick(app, RequestUrls.isThemeLikedUrl("u1", "DarkOcean"));
        assertEquals(Boolean.FALSE, TestSupport.await(before.getResult()));

        // The like is added by opening the URL directly, so only the second query should report
        // it.
        new URL(RequestUrls.addLikeUrl("u1", "DarkOcean")).openStream().close();
        RESTQuick after = new RESTQuick(app, RequestUrls.isThemeLikedUrl("u1", "DarkOcean"));

        assertEquals(Boolean.TRUE, TestSupport.await(after.getResult()));
    }

    @Test
    public void anyOtherAnswerGivesNoResult() throws InterruptedException {
        // The create route's answer is not a like status, so no value should be posted.
        RESTQuick quick = new RESTQuick(app, RequestUrls.createUrl("u2"));
        // Nothing is awaited, since no value is expected; the pause gives the request time to
        // finish before getValue is read.
        Thread.sleep(1000);
        TestSupport.waitFor(() -> true);

        assertNull(quick.getResult().getValue());
    }
}
