// Stand-in for Firebase Instance ID (not served by any registry here): one random token per
// process, as no messaging server can issue one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here; the real token may be null before one is issued.
     */
    public String getToken() {
        return token;
    }
}
