/*
 * Shows the wallpapers of the category named by the FRAG_PKG_WALL_SEARCH extra and opens
 * SetWallpaperActivity for a tapped one. onCreate binds views from the shared categories layout,
 * loads through a WallViewModel created for that category name, and creates the AdManager.
 * Wallpaper updates refill the list and build a new adapter, and status text appears only while
 * the list is empty. Results returning from SetWallpaperActivity drive the ad counter in
 * onActivityResult.
 */
package ru.tortador.lab.thememanager.activities.walls;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.Walls.WallViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.walls.SetWallpaperActivity;

/**
 * Wallpapers of one category. Every fourth return from SetWallpaperActivity shows an ad.
 */
public class WallsCatActivity extends AppCompatActivity {

    /**
     * Refilled in place on each update; the click listener reads title, link and screen from it by
     * position.
     */
    private List<ThemesGson> wallpapers = new ArrayList<>();

    private ImageView backButton;
    private RecyclerView recyclerView;
    private TextView loadingText;

    private AdManager adManager;

    private String categoryName;

    /**
     * Matched in onActivityResult so that only returns from this screen's own launches are
     * counted.
     */
    private int requestCode = 13;
    /**
     * Starts at 0 with each new activity instance.
     */
    private int resultCount = 0;

    private ThemeGridAdapter.OnItemClickListener itemClickListener = (view, position) -> {
        // The item's fields go as separate extras instead of a JSON object: title, list position,
        // link and screen preview.
        Intent i = new Intent(WallsCatActivity.this, SetWallpaperActivity.class);
        i.putExtra("clickedItem", wallpapers.get(position).title);
        i.putExtra("clickedItemPos", position);
        i.putExtra("clickedItemLink", wallpapers.get(position).link);
        i.putExtra("clickedItemPrev", wallpapers.get(position).screen);
        // Launched for a result so the return reaches onActivityResult and advances the ad
        // counter.
        startActivityForResult(i, requestCode);
    };

    private View.OnClickListener backClickListener = v -> {
        if (v == backButton) {
            finish();
        }
    };

    /**
     * Width in dp divided by 100 and truncated: 1440 px at density 3.5 is about 411 dp, giving 4
     * columns.
     */
    private int getSpanCount() {
        DisplayMetrics metrics =getResources().getDisplayMetrics();
        return (int)((metrics.widthPixels / metrics.density) / 100);
    }

    private void loadWalls() {
        // The factory receives categoryName, so onCreate has to read the extra before this call.
        WallViewModel wallViewModel = ViewModelProviders.of(this, new WallViewModel.WallFactory(this.getApplication(), categoryName)).get(WallViewModel.class);

        wallViewModel.getWalls().observe(this, (walls) -> {
            loadingText.setVisibility(View.GONE);;
            wallpapers.clear();
            wallpapers.addAll(walls);
            setupAdapter();
        });

        // A status shows only while no wallpapers have loaded; after that, messages hide the
        // label.
        wallViewModel.getStatus().observe(this, (status) -> {
                if (wallpapers.isEmpty()) {
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(status);
                } else {
                    loadingText.setVisibility(View.GONE);
                }
        });
    }

    private void setupAdapter() {
        // Grid items use the item_walls_card layout, and a new adapter is built on every update.
        ThemeGridAdapter adapter = new ThemeGridAdapter(this, wallpapers, R.layout.item_walls_card);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Counts every return carrying requestCode 13, whatever the resultCode. Example: the 4th, 8th
     * and 12th returns show an ad.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            resultCount++;
            if ((resultCount % 4) == 0) {
                // A fresh AdManager replaces the one just shown and serves the next fourth return.
                adManager.showAd();
                adManager = new AdManager(this, AdManager.MAIN_ACTIVITY);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_activity);

        Intent intent = getIntent();

        // Used both as the screen title and as the category handed to WallViewModel.
        categoryName = intent.getStringExtra("FRAG_PKG_WALL_SEARCH");

        loadingText = findViewById(R.id.loading_pro_themes_text);
        backButton = findViewById(R.id.cat_goBack);
        TextView title = findViewById(R.id.catTitile);
        recyclerView = findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));

        backButton.setOnClickListener(backClickListener);
        title.setText(categoryName);

        loadWalls();

        // Created in onCreate, so an AdManager exists before any result can reach onActivityResult.
        adManager = new AdManager(this, AdManager.MAIN_ACTIVITY);
    }
}
