// Stand-in for FirebaseUI Auth's sign-in screen: there is no sign-in service here, so it closes
// at once as a cancelled sign-in (no result data).
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

public class KickoffActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
