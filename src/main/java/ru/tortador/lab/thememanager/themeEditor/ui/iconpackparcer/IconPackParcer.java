/*
 * Hosts the icon pack screens: a back arrow that finishes the activity, and a frame that starts
 * with ChooseIconPackFragment and later swaps in previews.
 */
package ru.tortador.lab.thememanager.themeEditor.ui.iconpackparcer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.R;

public class IconPackParcer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_pack_parcer);

        ((ImageView) findViewById(R.id.goBack)).setOnClickListener(v -> finish());

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.Icon_parcer_frame, ChooseIconPackFragment.newInstance(), "ChooseIconPackFragment")
                    .commit();
        }

    }
}
