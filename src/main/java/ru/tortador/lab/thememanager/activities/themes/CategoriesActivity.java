/*
 * Lists themes matching a category search and opens ThemeInstallActivity for a tapped theme.
 * onCreate reads the title and search query from the launching intent, sets up a grid sized to the
 * screen width and starts loading. The query reaches ThemeLoader.newSearch through the
 * JsonViewModel factory. Each themes update refills the themes list and builds a new adapter over
 * it.
 */
package ru.tortador.lab.thememanager.activities.themes;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;

public class CategoriesActivity extends AppCompatActivity {

    /**
     * Refilled in place on each update; onItemClick reads the tapped item from it by position.
     */
    private List<ThemesGson> themes = new ArrayList<>();
    private String searchQuery = "";

    private ImageView backButton;
    private RecyclerView recyclerView;

    private View.OnClickListener backClickListener = v -> {
        if (v == backButton) {
            finish();
        }
    };

    private void loadThemes() {
        // Because the ViewModel is reused across configuration changes, the factory and its
        // searchQuery take effect only on first creation; later recreations keep the earlier
        // loader.
        ViewModelProviders.of(this, new JsonViewModel.JsonViewModelFactory(this.getApplication(), "Themes-Data-New.json", ThemeLoader.newSearch(searchQuery))).get(JsonViewModel.class).getThemesData().observe(this, loadedThemes -> {
            themes.clear();
            themes.addAll(loadedThemes);
            Log.e("Cat", "Observ");
            setupAdapter();
        });
    }

    /**
     * A new adapter is built for every update instead of reusing one, so no adapter state carries
     * over between loads.
     */
    private void setupAdapter() {
        ThemeGridAdapter adapter = new ThemeGridAdapter(this, themes, R.layout.gridview);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    protected ThemeGridAdapter.OnItemClickListener itemClickListener = new ThemeGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();
            Intent intent = new Intent(CategoriesActivity.this, ThemeInstallActivity.class);
            // Only the JSON-serialized item is sent; unlike the emoji flow, no isEmoji extra is
            // added.
            intent.putExtra("clickedItem", gson.toJson(themes.get(position)));
            startActivity(intent);
        }
    };

    /**
     * Width in dp over 100, truncated: a 720 px screen at density 2.0 is 360 dp, giving 3 columns.
     */
    public int getSpanCount() {
        DisplayMetrics metrics =getResources().getDisplayMetrics();
        return (int)((metrics.widthPixels / metrics.density) / 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_activity);

        Intent intent = getIntent();
        // The title and the search query both come from extras of the launching intent.
        String categoryTitle = intent.getStringExtra("FRAG_CATEROR_TITLE");
        // If the extra is missing, searchQuery becomes null instead of its initial value. That
        // null is then passed to ThemeLoader.newSearch.
        searchQuery = intent.getStringExtra("FRAG_CATEROR_SEARCH");

        backButton = findViewById(R.id.cat_goBack);
        TextView title = findViewById(R.id.catTitile);

        recyclerView = findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));

        backButton.setOnClickListener(backClickListener);
        title.setText(categoryTitle);

        // Called last, after recyclerView has its layout manager, because the observer sets the
        // adapter on it.
        loadThemes();
    }
}
