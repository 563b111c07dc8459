/*
 * Hosts the navigation-bar chooser fragment in the frag_icons_editor container, with a back arrow
 * that closes the screen.
 */
package ru.tortador.lab.thememanager.ui.activities.editor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.ui.navigationkeys.NavBarChooserFragment;

public class NavBarEditorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navbar_activity);
        ImageView backButton = (ImageView) findViewById(R.id.goBack);
        backButton.setOnClickListener((View v) -> {
            finish();
        });
        // The fragment is added only on first creation, because after a configuration change the
        // fragment manager restores it from saved state, and adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_icons_editor, NavBarChooserFragment.newInstance(), "NavBarChooserFragment")
                    .commit();
        }

        // Records that this screen was opened
        new ScreenTracker("NavBarActivity");
    }
}
