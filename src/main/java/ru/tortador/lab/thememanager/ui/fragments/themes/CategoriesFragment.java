/*
 * Shows theme categories from "Categories-Data.json" in a card grid and opens CategoriesActivity
 * with the tapped category's title and summary. onCreateView sets the context, sizes the grid and
 * calls loadData. The JsonViewModel's themes LiveData then replaces the items list and builds a
 * new adapter over it. Its message LiveData shows status text only while the list is empty. The
 * click listener indexes the same items list the adapter was built from.
 */
package ru.tortador.lab.thememanager.ui.fragments.themes;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.themes.CategoriesActivity;

public class CategoriesFragment extends Fragment {

    private Context context;
    private RecyclerView recyclerView;
    private TextView loadingText;

    /**
     * This list is shared by the adapter and the click listener. It is cleared and refilled in
     * place on each update, so both keep pointing at one list.
     */
    private List<ThemesGson> items = new ArrayList<>();

    /**
     * The bundle is left empty because the data source is a fixed file name rather than a URL from
     * the arguments.
     */
    public static CategoriesFragment newInstance() {
        Bundle args = new Bundle();
        CategoriesFragment fragment = new CategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupAdapter() {
        ThemeGridAdapter adapter = new ThemeGridAdapter(context, items, R.layout.category_card_item);
        adapter.setOnItemClickListener(clickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enginethemes, container, false);

        // Set before getColumnCount, which needs it to read display metrics.
        context = container.getContext();

        loadingText = view.findViewById(R.id.loading_pro_themes_text);

        recyclerView = view.findViewById(R.id.recycler_engine);
        // The adapter is attached only when the first data arrives, so the grid stays empty until
        // then.
        recyclerView.setLayoutManager(new GridLayoutManager(context, getColumnCount()));

        loadData();

        return view;
    }

    protected ThemeGridAdapter.OnItemClickListener clickListener = (view, position) -> {
        Intent intent = new Intent(context, CategoriesActivity.class);

        intent.putExtra("FRAG_CATEROR_TITLE", items.get(position).title);

        // The category's summary is sent under the search key, next to its title.
        intent.putExtra("FRAG_CATEROR_SEARCH", items.get(position).summary);

        startActivity(intent);
    };

    public int getColumnCount() {
        DisplayMetrics displayMetrics = (context.getResources().getDisplayMetrics());
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // Example: a screen 360 dp wide gives 360 / 150 = 2.4, truncated to 2 columns.
        return (int) (dpWidth / 150); // number of 150dp columns that fit the screen width
    }

    protected void loadData() {
        JsonViewModel model = ViewModelProviders.of(this, new JsonViewModel.JsonViewModelFactory(
                getActivity().getApplication(), "Categories-Data.json", ThemeLoader.create(true, false, false, false)))
                .get(JsonViewModel.class);

        model.getThemesData().observe(this, allThemes -> {
            loadingText.setVisibility(View.GONE);
            items.clear();
            items.addAll(allThemes);
            // A fresh adapter replaces the previous one on every update, together with the click
            // listener.
            setupAdapter();
        });

        model.getMessageData().observe(this, s -> {
            // Status messages show only while nothing has loaded; afterwards a message just hides
            // the loading text.
            if(items.isEmpty()) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(s);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        });
    }

}
