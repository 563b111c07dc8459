// Stand-in for Firebase Cloud Messaging (not served by any registry here): topics are only
// recorded in the log, as no messaging server is reached.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "Subscribed to topic " + topic);
    }
}
