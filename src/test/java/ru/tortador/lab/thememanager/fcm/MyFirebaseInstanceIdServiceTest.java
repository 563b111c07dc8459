/*
 * Checks that onTokenRefresh logs the current instance-ID token under the tag "Refreshed
 * token:(F)" by comparing the first log entry for that tag with FirebaseInstanceId's token.
 */
package ru.tortador.lab.thememanager.fcm;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIdServiceTest {

    @Test
    public void tokenRefreshLogsTheToken() {
        Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();

        assertEquals(FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("Refreshed token:(F)").get(0).msg);
    }
}
