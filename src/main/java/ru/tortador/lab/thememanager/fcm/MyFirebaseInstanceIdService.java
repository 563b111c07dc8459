/*
 * Logs the refreshed Firebase instance ID token at debug level; the token is neither stored nor
 * sent anywhere by this code.
 */
package ru.tortador.lab.thememanager.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Refreshed token:(F)", refreshedToken + "");
    }

}
