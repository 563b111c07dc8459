// Stand-in for the Firebase Realtime Database (not served by any registry here): one in-memory
// tree per process, kept as nested maps.
package com.google.firebase.database;

import java.util.LinkedHashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final LinkedHashMap<String, Object> root = new LinkedHashMap<>();

    /**
     * Needs no FirebaseApp, whereas the real getInstance throws until one is initialized.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
