/*
 * Hosts notification colour editing in the navigation bar editor's layout, retitled with the
 * notification string, and starts from NotificationFileChooserFragment. The activity implements
 * the colour picker dialog callbacks, so a dialog's result reaches it first and is then passed on
 * to the NotificationColorFragment instances currently shown.
 */
package ru.tortador.lab.thememanager.themeEditor.ui.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;

public class NotificationEditorActivity extends AppCompatActivity implements ColorPickerDialogListener {

    /**
     * Fragments are matched by type and visibility, so hidden colour fragments do not also receive
     * the dialogId and colour, and null entries in the fragment list are skipped.
     */
    @Override
    public void onColorSelected(int dialogId, int colorInt) {
        // Forward the picked color to every visible color fragment
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible() && (f instanceof NotificationColorFragment))
                ((NotificationColorFragment) f).onColorSelected(dialogId, colorInt);
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        //Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navbar_activity);

        ((ImageView) findViewById(R.id.goBack)).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.title_icon_editor)).setText(getText(R.string.notif_sysCol));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_icons_editor, NotificationFileChooserFragment.newInstance(), "NotificationEditorFileChooser")
                    .commit();
        }

        new ScreenTracker("NotifcationActivity");
    }
}
