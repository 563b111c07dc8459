package ru.tortador.lab.thememanager.activities.themes;

import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.d;
import android.content.Intent;
import android.os.Bundle;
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
import ru.tortador.lab.thememanager.adapters.recycler.ThemeAdapter;
import ru.tortador.lab.thememanager.api.UrlBuilder;

/**
 * Grid of themes matching a search string and title supplied by the caller's intent.
 */
public class CategoriesActivity extends d {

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
        // The factory captures searchQuery, so this must run after onCreate has read the intent
        // extra.
        ViewModelProviders.of(this, new JsonViewModel.JsonFactory(this.getApplication(), "Themes-Data-New.json", UrlBuilder.buildSearch(searchQuery))).get(JsonViewModel.class).getThemes().observe(this, categories -> {
            // Clear-then-add keeps one copy of each theme per update. A new adapter is built on
            // every emission.
            themes.clear();
            themes.addAll(categories);
            Log.e("Cat", "Observ");
            setupAdapter();
        });
    }

    private void setupAdapter() {
        ThemeAdapter adapter = new ThemeAdapter(this, themes, R.layout.gridview);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    protected ThemeAdapter.OnItemClickListener itemClickListener = new ThemeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();
            Intent intent = new Intent(CategoriesActivity.this, ThemeInstallActivity.class);
            intent.putExtra("clickedItem", gson.toJson((Object) themes.get(position)));
            startActivity(intent);
        }
    };

    /**
     * Same rule as the other grids: width in dp divided by 100, truncated. A 411 dp wide screen
     * gives 4 columns.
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
        String menu = intent.getStringExtra("FRAG_CATEROR_TITLE");
        // If the extra is missing, searchQuery becomes null instead of its initial value. That
        // null is then passed to UrlBuilder.buildSearch.
        searchQuery = intent.getStringExtra("FRAG_CATEROR_SEARCH");

        backButton = findViewById(R.id.cat_goBack);
        TextView title = findViewById(R.id.catTitile);

        recyclerView = findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));

        backButton.setOnClickListener(backClickListener);
        title.setText(menu);

        loadThemes();
    }
}
