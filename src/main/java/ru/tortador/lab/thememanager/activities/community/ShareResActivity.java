/*
 * Displays the activity_share_res layout as a screen and adds no other behaviour.
 */
package ru.tortador.lab.thememanager.activities.community;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.tortador.lab.thememanager.R;

public class ShareResActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass call, which sets up AppCompat before the layout is
        // inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_res);
    }
}
