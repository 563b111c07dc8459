// Stand-in for the Firebase Realtime Database's error (the in-memory tree never fails).
package com.google.firebase.database;

/**
 * Empty, while the real error carries a code and a message.
 */
public class DatabaseError {
}
