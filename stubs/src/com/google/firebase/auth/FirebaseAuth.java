// Stand-in for Firebase Authentication (not served by any registry here): no user is signed in
// until a test's own call to signIn(...) signs one in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Only a test's own call signs a user in; the app never calls this. */
    public void signIn(FirebaseUser user) {
        currentUser = user;
    }

    /**
     * Clears the field only; the real sign-out also notifies auth state listeners.
     */
    public void signOut() {
        currentUser = null;
    }
}
