/*
 * Hosts the navigation bar chooser fragment in the shared editor layout, with a back button that
 * closes the screen. onCreate inflates the layout, wires the button, adds the chooser only on a
 * fresh start, then creates a screen tracker.
 */
package ru.tortador.lab.thememanager.ui.activities.editor.navbar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.ui.navigationkeys.NavBarChooserFragment;

public class NavBarEditorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navbar_activity);
        ((ImageView) findViewById(R.id.goBack)).setOnClickListener(view -> finish());

        // Only add the chooser on first creation; after a restore the fragment manager brings it back
        if (savedInstanceState == null) {
            // The tag lets other code find this fragment later through findFragmentByTag.
            getSupportFragmentManager().beginTransaction().add(R.id.frag_icons_editor, NavBarChooserFragment.newInstance(), "NavBarChooserFragment").commit();
        }

        // The tracker is created but not kept in any field.
        new ScreenTracker("NavBarActivity");
    }
}
