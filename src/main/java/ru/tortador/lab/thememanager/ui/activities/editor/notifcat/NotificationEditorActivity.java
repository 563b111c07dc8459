/*
 * Editor screen for notification system colors that reuses the navigation bar editor layout with a
 * different title. It starts with a file chooser fragment. Acting as the color picker dialog
 * listener, it relays each picked color to the notification color fragments currently on screen.
 */
package ru.tortador.lab.thememanager.ui.activities.editor.notifcat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.ui.notification.NotificationColorFragment;
import ru.tortador.lab.thememanager.themeEditor.ui.notification.NotificationFileChooserFragment;

public class NotificationEditorActivity extends AppCompatActivity implements ColorPickerDialogListener {

    // Forwards the picked color to the color fragments that are currently shown
    @Override
    public void onColorSelected(int dialogId, int color) {
        // The support fragment manager's list can hold null slots for removed fragments, hence the
        // null check below.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            // Hidden or back-stacked fragments are skipped, and dialogId is passed through
            // unchanged so each fragment can tell which of its pickers the color belongs to.
            if (f != null && f.isVisible() && f instanceof NotificationColorFragment) {
                ((NotificationColorFragment) f).onColorSelected(dialogId, color);
            }
        }
    }

    /**
     * A dismissal without a pick needs no action.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout as the navigation bar editor, so goBack, title_icon_editor and
        // frag_icons_editor all come from it.
        setContentView(R.layout.navbar_activity);
        ((ImageView) findViewById(R.id.goBack)).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.title_icon_editor)).setText(getText(R.string.notif_sysCol));

        // Only add the chooser on first creation; after a restore the fragment manager brings it back
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frag_icons_editor, NotificationFileChooserFragment.newInstance(), "NotificationEditorFileChooser").commit();
        }

        new ScreenTracker("NotifcationActivity");
    }
}
