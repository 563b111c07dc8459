/*
 * Lists fonts grouped by a type name, with one tab per type, and opens FontInstallActivity for the
 * tapped font. A JsonViewModel loads a JSON file and publishes three streams. The theme list fills
 * allThemes and a working copy, filteredThemes, and builds the grid. A status message is shown
 * only while the list is empty, and the type names create the tabs and set dataLoaded. Tab
 * selection rebuilds filteredThemes from allThemes, and clicks read filteredThemes by position, so
 * the grid and that list must always be changed together.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;

public class FontActivityByLang extends AppCompatActivity {

    TabLayout tabLayout;
    ImageView goBackView;

    private RecyclerView recyclerView;

    private TextView loadingText;

    /**
     * Set only after the type names arrive; until then tab events are ignored, because fontTypes
     * is still empty and filterByType would have no name to match.
     */
    boolean dataLoaded = false;

    private ThemeGridAdapter gridAdapter;

    /**
     * filteredThemes is what the adapter shows and what item clicks index into; allThemes is the
     * full list it is rebuilt from.
     */
    List<ThemesGson> filteredThemes;
    List<ThemesGson> allThemes;
    List<String> fontTypes;

    private ThemeGridAdapter.OnItemClickListener itemClickListener = new ThemeGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();
            // Serializes the tapped item to JSON so FontInstallActivity can rebuild it from the
            // "clickedItem" extra.
            String itemGson = gson.toJson(filteredThemes.get(position));
            startActivity(new Intent(getApplicationContext(), FontInstallActivity.class)
                    .putExtra("clickedItem", itemGson)
                    .putExtra("KEY", "FONT"));
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == goBackView) {
                finish();
            }
        }
    };

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if(dataLoaded) {
                // Tab 0 shows every theme; the list is refilled in place, so the list object the
                // adapter already holds stays the same.
                if(tab.getPosition() == 0) {
                    filteredThemes.clear();
                    filteredThemes.addAll(allThemes);
                    gridAdapter.updateThemes(filteredThemes);
                } else {
                    // Tab positions map onto fontTypes by index, because tab i was added from
                    // fontTypes.get(i); position 2 keeps themes whose type equals
                    // fontTypes.get(2).
                    filterByType(tab.getPosition());
                    // filterByType assigns a new list object, so the adapter has to be handed it
                    // again here.
                    gridAdapter.updateThemes(filteredThemes);
                }
            }
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private void loadFontData() {
        // The factory gets the JSON file name and a ThemeLoader; ViewModelProviders keeps one
        // JsonViewModel for this activity across configuration changes.
        JsonViewModel jsonVM = ViewModelProviders.of(this, new JsonViewModel.JsonViewModelFactory(getApplication(), "LocFont-Data-2.json", ThemeLoader.create(true, false, false, true))).get(JsonViewModel.class);
        jsonVM.getThemesData().observe(this, themes -> {
            loadingText.setVisibility(View.GONE);

            // allThemes takes the delivered list itself, while filteredThemes receives a copy of
            // its items.
            allThemes = themes;
            filteredThemes.clear();
            filteredThemes.addAll(themes);

            // A new adapter is created and attached on every delivery of themes.
            setupGrid();
        });
        jsonVM.getMessageData().observe(this, message -> {
            // The message is shown only while nothing has loaded; once themes exist it stays
            // hidden.
            if(filteredThemes.isEmpty()) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(message);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        });
        jsonVM.getNamesData().observe(this, names -> {
            // Names are appended to whatever fontTypes already holds, and the loop then adds a tab
            // for every entry in the list.
            fontTypes.addAll(names);
            for(int i = 0; i < fontTypes.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(fontTypes.get(i)), i);
            }
            tabLayout.setVisibility(View.VISIBLE);

            dataLoaded = true;
        });
    }

    private void setupGrid() {
        gridAdapter = new ThemeGridAdapter(this, filteredThemes, R.layout.gridviewfonts2);
        gridAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(gridAdapter);
    }

    public int getSpanCount() {
        //for grid layout
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Converts the screen width from pixels to dp, giving each column about 100 dp; for
        // example 1080 px at density 3.0 is 360 dp, which yields 3 columns.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // The cast truncates, so 399 dp still yields 3 columns.
        int columns = (int) (dpWidth / 100);
        return columns;
    }

    void filterByType(int type) {
        // Builds a new list instead of clearing the old one, so the previous filteredThemes
        // instance is left unchanged.
        filteredThemes = new ArrayList<>();
        int offset = 0;
        for(int p=0;p<allThemes.size();p++){
            if(allThemes.get(p).type.equals(fontTypes.get(type))) {
                // Inserting at offset, which always equals the current size, appends, so matches
                // keep their order from allThemes.
                filteredThemes.add(offset, allThemes.get(p));
                offset++;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_activity_by_lang);

        // The lists are created before loadFontData registers the observers that fill them.
        allThemes = new ArrayList<>();
        filteredThemes = new ArrayList<>();
        fontTypes = new ArrayList<>();

        loadingText = (TextView) findViewById(R.id.loading_pro_themes_text);

        goBackView = findViewById(R.id.goBackLoc);
        goBackView.setOnClickListener(backClickListener);

        tabLayout = (TabLayout) findViewById(R.id.tabsMain);
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.colorWhite));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.indicator));
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_engine);
        // The column count is fixed once, at creation, from the current screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));

        loadFontData();

        // The tracker is created and not kept.
        new ScreenTracker("LocalFontActivity");
    }
}
