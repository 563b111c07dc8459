/*
 * Lists the wallpapers of one category or search in a grid, loading them through a WallViewModel
 * built from intent extras. Each data emission replaces the shared list and installs a new
 * adapter, and the error observer shows its message only while the list is empty. Tapping a
 * wallpaper opens SetWallpaperActivity for a result; every return bumps a stored counter, and
 * every fourth return shows an ad.
 */
package ru.tortador.lab.thememanager.ui.activities.walls;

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
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.Managers.preferences.Preferences;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.WallViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;

public class WallsCatActivity extends AppCompatActivity {

    private TextView loadingText;
    private ImageView backButton;

    /**
     * Both come from intent extras and go to the view model factory; searchQuery also serves as
     * the screen title.
     */
    private String searchQuery;
    private String wallUrl;

    private RecyclerView recyclerView;
    /**
     * Shared by the observer, the adapter and the click listener, so a clicked position indexes
     * the same list the grid shows.
     */
    private List<ThemesGson> walls = new ArrayList<>();
    /**
     * Request code used when opening SetWallpaperActivity and matched in onActivityResult.
     */
    private int requestCode = 13;

    private AdManager adManager;
    private Preferences preferences;

    // One grid column per 100dp of screen width
    private int getColumnCount() {
        // Width in dp divided by 100, truncated; for example, 1080 px at density 3 is 360 dp,
        // which gives 3 columns.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (displayMetrics.widthPixels / displayMetrics.density / 100);
    }

    private void observeWalls() {
        WallViewModel.WallViewModelFactory factory = new WallViewModel.WallViewModelFactory(getApplication(), searchQuery, wallUrl);
        // ViewModelProviders keeps the model across configuration changes, so the factory's
        // arguments only matter when the model is first created.
        WallViewModel viewModel = ViewModelProviders.of(this, factory).get(WallViewModel.class);

        viewModel.getWalls().observe(this, modelgson -> {
            loadingText.setVisibility(View.GONE);
            walls.clear();
            walls.addAll(modelgson);
            setupAdapter();
        });

        // An error that arrives after wallpapers are shown keeps the grid visible and hides the
        // text.
        viewModel.getError().observe(this, s -> {
            if (walls.isEmpty()) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(s);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        });
    }

    private void setupAdapter() {
        ThemeGridAdapter cardAdapter = new ThemeGridAdapter(this, walls, R.layout.item_walls_card);
        cardAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(cardAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // The counter is stored in Preferences, so it carries across visits. resultCode is not
            // checked, so every return counts, and the ad shows on the 4th, 8th and later
            // multiples of four.
            int counter = preferences.getInt("counter");
            counter++;
            preferences.putInt("counter", counter);

            // Show an ad on every fourth return from the wallpaper screen
            if (counter % 4 == 0) {
                adManager.showAd();
                // A fresh AdManager replaces the one just used, ready for the next fourth return.
                adManager = new AdManager(this, AdManager.MAIN_ACTIVITY);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_activity);

        preferences = Preferences.getInstance(this);

        Intent intent = getIntent();
        searchQuery = intent.getStringExtra("FRAG_PKG_WALL_SEARCH");
        wallUrl = intent.getStringExtra("FRAG_PKG_WALL_URL");

        loadingText = findViewById(R.id.loading_pro_themes_text);
        backButton = findViewById(R.id.cat_goBack);
        TextView catTitile = findViewById(R.id.catTitile);

        recyclerView = findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getColumnCount()));

        backButton.setOnClickListener(backClickListener);

        catTitile.setText(searchQuery);

        observeWalls();

        adManager = new AdManager(this, AdManager.MAIN_ACTIVITY);

        new ScreenTracker("WallpaperActivity");
    }

    /**
     * The extra keys must match the ones SetWallpaperActivity.onCreate reads.
     */
    private ThemeGridAdapter.OnItemClickListener itemClickListener = (view, position) -> {
        Intent intent = new Intent(this, SetWallpaperActivity.class);
        intent.putExtra("clickedItem", walls.get(position).title);
        intent.putExtra("clickedItemPos", position);
        intent.putExtra("clickedItemLink", walls.get(position).link);
        intent.putExtra("clickedItemPrev", walls.get(position).screen);
        startActivityForResult(intent, requestCode);
    };

    private View.OnClickListener backClickListener = v -> {
        if (v == backButton) {
            finish();
        }
    };

}
