/*
 * Lists theme-editor tools in a grid. Entries come from "ThemeEditor.json" through JsonViewModel.
 * Each update is filtered by the EMUI type stored in StorageManager, cut down to five known tool
 * keys with localized titles, and written into the list the adapter already holds. Tapping a card
 * opens BaseEditorActivity with the entry's summary and title. A GoPremiumButton is attached to
 * the pro button in onCreate and released in onDestroy.
 */
package ru.tortador.lab.thememanager.ui.activities.editor;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.StorageManager;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.Managers.billing.GoPremiumButton;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.themeEditor.BaseEditorActivity;

public class ThemesEditor extends AppCompatActivity {

    /**
     * Created in onCreate; onDestroy releases it only if it was set.
     */
    private GoPremiumButton proManager;

    private List<ThemesGson> themes = new ArrayList<>();
    private ThemeGridAdapter themesAdapter;

    private void loadThemes(){
        JsonViewModel.JsonViewModelFactory factory = new JsonViewModel.JsonViewModelFactory(getApplication(), "ThemeEditor.json", ThemeLoader.create(true, false, false, false));
        // ViewModelProviders keeps one model per activity scope, so the same JsonViewModel
        // survives configuration changes.
        JsonViewModel model = ViewModelProviders.of(this, factory).get(JsonViewModel.class);

        // The list is cleared and refilled rather than reassigned. This keeps the same reference
        // that was given to ThemeGridAdapter and that the click listener indexes.
        model.getThemesData().observe(this, loaded -> {
            themes.clear();
            themes.addAll(filterThemes(loaded));
            refreshThemes();
        });
    }

    // One column per 150dp of screen width
    private int computeColumns() {
        // Width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives
        // 360dp, and 360 / 150 = 2.4, truncated to 2 columns.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float widthDp = dm.widthPixels / dm.density;
        return (int) (widthDp / 150);
    }

    /**
     * Builds a new list in two passes. The first pass takes entries matching the stored EMUI type:
     * 1 keeps EMUI5 and EMUI54, 2 keeps EMUI4 and EMUI54, 3 keeps EMUI3, and any other value keeps
     * none. The second pass adds every "ALL" entry. j always equals the list size, so add(j, …)
     * appends, keeping source order with device-specific entries before "ALL" ones.
     */
    private List<ThemesGson> filterThemes(List<ThemesGson> arra) {
        int filter = StorageManager.getInstance().getEmuiType();
        List<ThemesGson> list = new ArrayList<>();
        int j = 0;
        if (filter == 1) {
            for (int i = 0; i < arra.size(); i++) {
                if (arra.get(i).type.equals("EMUI5") || arra.get(i).type.equals("EMUI54")) {
                    list.add(j, arra.get(i));
                    j++;
                }
            }
        } else if (filter == 2) {
            for (int i = 0; i < arra.size(); i++) {
                if (arra.get(i).type.equals("EMUI4") || arra.get(i).type.equals("EMUI54")) {
                    list.add(j, arra.get(i));
                    j++;
                }
            }
        } else if (filter == 3) {
            for (int i = 0; i < arra.size(); i++) {
                if (arra.get(i).type.equals("EMUI3")) {
                    list.add(j, arra.get(i));
                    j++;
                }
            }
        }

        for (int i = 0; i < arra.size(); i++) {
            if (arra.get(i).type.equals("ALL")) {
                list.add(j, arra.get(i));
                j++;
            }
        }

        //Keep only known editor items and set their titles
        Iterator<ThemesGson> themesGsonIterator = list.iterator();
        // Iterator.remove drops entries during the loop without a ConcurrentModificationException.
        // An entry survives only if its summary is one of the five keys, and its title is then
        // overwritten on the entry object itself.
        while(themesGsonIterator.hasNext()){
            ThemesGson theme = themesGsonIterator.next();
            if(theme.summary == null){
                themesGsonIterator.remove();
                continue;
            }
            if(theme.summary.equals("NAVIGATION_BAR")) {
                theme.title = getString(R.string.navbar_title_menu);
            }else if(theme.summary.equals("NOTIFICATION_COLOUR")){
                theme.title = getString(R.string.editor_system_colours);
            }else if(theme.summary.equals("ICON_PACK_IMPORT")){
                theme.title = getString(R.string.icon_pack_title);
            } else if(theme.summary.equals("FONT_GENERATOR")){
                theme.title = getString(R.string.fontGenerator);
            } else if (theme.summary.equals("SETTINGS_ICONS")){
                theme.title = getString(R.string.settings_icons);
            } else {
                themesGsonIterator.remove();
            }
        }
        return list;
    }


    private void refreshThemes(){
        themesAdapter.updateThemes(themes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_editor);
        RecyclerView recyclerView = findViewById(R.id.editor_recycler);

        // The column count is fixed at creation from the current screen width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, computeColumns());
        recyclerView.setLayoutManager(gridLayoutManager);

        themesAdapter = new ThemeGridAdapter(this, themes, R.layout.themes_editor_item_card);
        // position indexes themes, the list handed to the adapter, so the summary and title sent
        // as the "FRAGMENT" and "FRAGMENT_TITLE" extras are those of the tapped card.
        themesAdapter.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent(ThemesEditor.this, BaseEditorActivity.class);
            intent.putExtra("FRAGMENT", themes.get(position).summary);
            intent.putExtra("FRAGMENT_TITLE", themes.get(position).title);
            startActivity(intent);
        });
        recyclerView.setAdapter(themesAdapter);

        ImageView backButton = findViewById(R.id.goBack);
        backButton.setOnClickListener(v -> finish());

        Button goProButton = findViewById(R.id.goPRO_editor);
        proManager = new GoPremiumButton(this, goProButton, GoPremiumButton.MODE_EDITOR);


        // Must come after themesAdapter is built, because the observer calls refreshThemes, which
        // uses it.
        loadThemes();

        new ScreenTracker("ThemesEditorActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(proManager != null) proManager.release();
    }
}
