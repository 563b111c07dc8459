// Stand-in for FirebaseUI Auth's sign-in result (not served by any registry here).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    private final int errorCode;

    private IdpResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    /** null for a cancelled sign-in (no data); else the response with its error code. */
    public static IdpResponse fromResultIntent(Intent data) {
        // Reads a plain int extra, where FirebaseUI reads a parcelled response.
        if (data == null || !data.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        return new IdpResponse(data.getIntExtra(EXTRA_ERROR_CODE, 0));
    }

    public int getErrorCode() {
        return errorCode;
    }
}
