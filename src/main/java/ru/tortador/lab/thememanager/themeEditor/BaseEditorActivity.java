package ru.tortador.lab.thememanager.themeEditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v7.app.d;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.fragments.iconpack.IconPackImportFragment;
import ru.tortador.lab.thememanager.themeEditor.fragments.navbar.NavigationBarFragment;
import ru.tortador.lab.thememanager.themeEditor.fragments.notification.ColorFragment;
import ru.tortador.lab.thememanager.themeEditor.fragments.notification.NotificationColourFragment;
import ru.tortador.lab.thememanager.themeEditor.fragments.settings.SettingsIconsFragment;
import ru.tortador.lab.thememanager.ui.fragments.font.FontGeneratorFragment;

/**
 * Hosts the one editor fragment chosen by the "FRAGMENT" extra and relays colour callbacks to
 * ColorFragment instances.
 */
public class BaseEditorActivity extends d implements com.jrummyapps.android.colorpicker.d {

    private HashMap<String, i> fragmentMap = new HashMap<>();

    /**
     * Every editor is created for each activity instance, even though only one of them is shown.
     */
    public BaseEditorActivity() {
        fragmentMap.put("NAVIGATION_BAR", NavigationBarFragment.newInstance());
        fragmentMap.put("ICON_PACK_IMPORT", IconPackImportFragment.newInstance());
        fragmentMap.put("NOTIFICATION_COLOUR", NotificationColourFragment.newInstance());
        fragmentMap.put("SETTINGS_ICONS", SettingsIconsFragment.newInstance());
        fragmentMap.put("FONT_GENERATOR", FontGeneratorFragment.newInstance());
    }

    /**
     * Passes the dialog id and colour to attached ColorFragment instances. Null entries in the
     * fragment list are skipped.
     */
    @Override
    public void a(int dialogId, int color) {
        for (i f : getSupportFragmentManager().e()) {
            if (f != null && f.u())
                if (f instanceof ColorFragment)
                    ((ColorFragment) f).onColorChanged(dialogId, color);
        }
    }

    @Override
    public void b_(int dialogId) {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_activity);

        final Intent intent = getIntent();
        final String fragmentID = intent.getStringExtra("FRAGMENT");
        // An unknown or missing "FRAGMENT" extra gives null here.
        final i fragment = fragmentMap.get(fragmentID);

        final ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(e -> super.onBackPressed());

        final TextView title = findViewById(R.id.editor_Txt);
        title.setText(intent.getStringExtra("FRAGMENT_TITLE"));

        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment tagged "FRAGG", so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().a()
                    .a(R.id.editor_fragment_placehld, fragment, "FRAGG").c();
        }
    }

}
