/*
 * Hosts the icon pack parsing flow: it inflates the screen, makes the back arrow close the
 * activity and places ChooseIconPackFragment in Icon_parcer_frame as the first step.
 */
package ru.tortador.lab.thememanager.themeEditor.ui.iconpackparcer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;

public class IconPackParcerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_pack_parcer);

        ((ImageView) findViewById(R.id.goBack)).setOnClickListener(view -> finish());

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and a second add would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.Icon_parcer_frame, ChooseIconPackFragment.newInstance(), "ChooseIconPackFragment")
                    .commit();
        }

        new ScreenTracker("IconPackParcerActivity");
    }
}
