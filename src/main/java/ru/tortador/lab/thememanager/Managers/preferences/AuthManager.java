/*
 * Static helpers over the Firebase Authentication current user and FirebaseUI's sign-in screen.
 */
package ru.tortador.lab.thememanager.Managers.preferences;

import android.content.Intent;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The signed-in user of Firebase Authentication and the sign-in screen of FirebaseUI.
 */
public class AuthManager {

    public static boolean isSignedIn() {
        return getCurrentUser() != null;
    }

    public static FirebaseUser getCurrentUser() {
        // null while no one is signed in, which is what isSignedIn tests.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static Intent getSignInIntent() {
        // An Intent for the FirebaseUI sign-in flow, for the caller to start.
        return AuthUI.getInstance().createSignInIntentBuilder().build();
    }
}
