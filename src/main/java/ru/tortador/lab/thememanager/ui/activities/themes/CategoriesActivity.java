/*
 * Shows a grid of themes for one category: onCreate reads a title and search string from the
 * launching intent, sizes the grid to the screen width, then asks a view model for theme data.
 * Each time the observed data changes, the shared themes list is refilled and a new adapter is
 * built over it. A tapped item is sent to ThemeInstallActivity as JSON, looked up in that same
 * list.
 */
package ru.tortador.lab.thememanager.ui.activities.themes;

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
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;

public class CategoriesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ImageView goBackButton;

    /**
     * Refilled in place on every data update, and the click listener indexes into it by adapter
     * position, so it has to stay the same list the adapter was given.
     */
    private List<ThemesGson> themes = new ArrayList<>();
    private String searchQuery = "";

    private View.OnClickListener goBackClickListener = view -> {
        if(view == goBackButton)
        {
            finish();
        }
    };

    protected ThemeGridAdapter.OnItemClickListener itemClickListener = new ThemeGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();

            Intent intent = new Intent(CategoriesActivity.this, ThemeInstallActivity.class);
            // The whole theme at the tapped position travels as a Gson JSON string under the key
            // clickedItem, not as a Parcelable.
            intent.putExtra("clickedItem",gson.toJson(themes.get(position)));
            startActivity(intent);
        }
    };

    private void loadThemes() {
        // ViewModelProviders returns the view model already held for this activity if one exists,
        // so the factory and its search query are used only the first time. Observing with this
        // activity as owner delivers updates only while it is started.
        ViewModelProviders.of(this, new JsonViewModel.JsonViewModelFactory(getApplication(), "Themes-Data-New.json", ThemeLoader.newSearch(searchQuery)))
                .get(JsonViewModel.class)
                .getThemesData()
                .observe(this, (List<ThemesGson> newData) -> {
                    themes.clear();
                    themes.addAll(newData);

                    Log.e("Cat", "Observ");

                    setupAdapter();
                });
    }

    private void setupAdapter() {

        // A fresh adapter is created on every update instead of notifying an existing one.
        ThemeGridAdapter cardAdapter = new ThemeGridAdapter(this, themes, R.layout.gridview);
        cardAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(cardAdapter);
    }

    // One grid column per 100dp of screen width
    public int getColumnCount()
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Converts pixels to dp, then truncates: a 1080 px wide screen at density 3.0 is 360 dp,
        // giving 3 columns.
        return (int) (displayMetrics.widthPixels / displayMetrics.density / 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_activity);

        Intent intent = getIntent();
        String title = intent.getStringExtra("FRAG_CATEROR_TITLE");
        searchQuery = intent.getStringExtra("FRAG_CATEROR_SEARCH");

        goBackButton = (ImageView) findViewById(R.id.cat_goBack);
        TextView textView = (TextView) findViewById(R.id.catTitile);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getColumnCount()));

        goBackButton.setOnClickListener(goBackClickListener);
        textView.setText(title);

        loadThemes();
    }
}
