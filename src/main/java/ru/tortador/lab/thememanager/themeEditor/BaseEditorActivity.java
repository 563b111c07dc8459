package ru.tortador.lab.thememanager.themeEditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.fragments.settings.SettingsIconsFragment;
import ru.tortador.lab.thememanager.themeEditor.ui.iconpackparcer.ChooseIconPackFragment;
import ru.tortador.lab.thememanager.themeEditor.ui.navigationkeys.NavBarChooserFragment;
import ru.tortador.lab.thememanager.themeEditor.ui.notification.NotificationFileChooserFragment;

/**
 * Hosts the one editor fragment chosen by the "FRAGMENT" extra and relays colour callbacks to
 * fragments that listen for colours.
 */
public class BaseEditorActivity extends AppCompatActivity implements ColorPickerDialogListener {

    private HashMap<String, Fragment> fragmentMap = new HashMap<>();

    /**
     * Every editor is created for each activity instance, even though only one of them is shown.
     */
    public BaseEditorActivity() {
        fragmentMap.put("NAVIGATION_BAR", NavBarChooserFragment.newInstance());
        fragmentMap.put("ICON_PACK_IMPORT", ChooseIconPackFragment.newInstance());
        fragmentMap.put("NOTIFICATION_COLOUR", NotificationFileChooserFragment.newInstance());
        fragmentMap.put("SETTINGS_ICONS", SettingsIconsFragment.newInstance());
    }

    /**
     * Passes the dialog id and colour to visible fragments that listen for colours. Null entries in
     * the fragment list are skipped.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible())
                if (f instanceof ColorPickerDialogListener)
                    ((ColorPickerDialogListener) f).onColorSelected(dialogId, color);
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_activity);

        final Intent intent = getIntent();
        final String fragmentID = intent.getStringExtra("FRAGMENT");
        // An unknown or missing "FRAGMENT" extra gives null here, and then no editor is shown.
        final Fragment fragment = fragmentMap.get(fragmentID);

        final ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(e -> super.onBackPressed());

        final TextView title = findViewById(R.id.editor_Txt);
        title.setText(intent.getStringExtra("FRAGMENT_TITLE"));

        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment tagged "FRAGG", so adding it again would stack a duplicate.
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.editor_fragment_placehld, fragment, "FRAGG").commit();
        }
    }

}
