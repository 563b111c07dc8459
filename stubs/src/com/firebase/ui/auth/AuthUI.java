// Stand-in for FirebaseUI Auth (not served by any registry here): the sign-in intent opens
// KickoffActivity, which signs nobody in and answers "cancelled".
package com.firebase.ui.auth;

import android.content.ComponentName;
import android.content.Intent;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        /**
         * Unlike FirebaseUI, whose intent carries providers and flow parameters, this one only
         * names KickoffActivity under a fixed package.
         */
        public Intent build() {
            return new Intent().setComponent(new ComponentName("ru.tortador.lab.thememanager",
                    KickoffActivity.class.getName()));
        }
    }
}
