/*
 * Hosts navigation bar key editing: it makes the back arrow close the activity, puts
 * NavBarChooserFragment into frag_icons_editor on first creation and creates a ScreenTracker named
 * "NavBarActivity".
 */
package ru.tortador.lab.thememanager.themeEditor.ui.navigationkeys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;

public class NavBarEditorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navbar_activity);

        ((ImageView) findViewById(R.id.goBack)).setOnClickListener(view -> finish());

        // This is skipped when state is restored, since the fragment manager then brings the
        // chooser back itself and adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_icons_editor, NavBarChooserFragment.newInstance(), "NavBarChooserFragment")
                    .commit();
        }

        new ScreenTracker("NavBarActivity");
    }
}
