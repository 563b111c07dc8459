/*
 * Shows wallpaper categories as a grid of cards and opens the category screen for a tapped card.
 * onCreateView sizes the grid from the screen width, then subscribes to the activity-scoped
 * WallViewModel. Each list it emits replaces items and rebuilds the adapter, and its error text
 * appears only while nothing has loaded.
 */
package ru.tortador.lab.thememanager.ui.wallpapers;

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
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.WallViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.walls.WallsCatActivity;

public class WallCategoriesFragment extends Fragment {

    //Controls
    private Context context;
    private RecyclerView recycler;
    private TextView loadingText;

    //Objects
    private List<ThemesGson> items = new ArrayList<>();

    /**
     * Opens WallsCatActivity for the tapped category, passing its title as the search key and a
     * fixed data file name. pos indexes items, the same list the current adapter was built from.
     */
    private ThemeGridAdapter.OnItemClickListener itemClickListener = (view, pos) -> {
        Intent intent = new Intent(context, WallsCatActivity.class);
        intent.putExtra("FRAG_PKG_WALL_SEARCH", items.get(pos).title);
        intent.putExtra("FRAG_PKG_WALL_URL", "Walls-2-Data.json");
        startActivity(intent);
    };

    private void setupAdapter() {
        ThemeGridAdapter adapter = new ThemeGridAdapter(context, items, R.layout.category_card_item);
        adapter.setOnItemClickListener(itemClickListener);
        recycler.setAdapter(adapter);
    }

    private void observeCategories() {
        // The view model belongs to the host activity, so the factory and its empty second
        // argument only matter when no WallViewModel exists there yet. Otherwise the existing
        // instance, shared with other fragments of that activity, is returned.
        WallViewModel.WallViewModelFactory factory = new WallViewModel.WallViewModelFactory(getActivity().getApplication(), "");
        WallViewModel viewModel = ViewModelProviders.of(getActivity(), factory).get(WallViewModel.class);

        viewModel.getPacks().observe(getViewLifecycleOwner(), userList -> {
            loadingText.setVisibility(View.GONE);
            items.clear();
            items.addAll(userList);
            setupAdapter();
        });

        viewModel.getError().observe(getViewLifecycleOwner(), error -> {
            // An error replaces the loading text only when no categories have arrived yet; once a
            // list is shown, the message stays hidden so the grid remains visible.
            if (items.isEmpty()) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(error);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        });

    }

    public static WallCategoriesFragment newInstance() {
        Bundle args = new Bundle();
        WallCategoriesFragment fragment = new WallCategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enginethemes, container, false);
        getArguments();

        context = container.getContext();

        loadingText = view.findViewById(R.id.loading_pro_themes_text);
        recycler = view.findViewById(R.id.recycler_engine);
        recycler.setLayoutManager(new GridLayoutManager(context, calculateSpanCount()));

        observeCategories();

        return view;
    }

    /**
     * Fits one column per 150 dp of screen width, dropping the remainder: a 1080 px wide screen at
     * density 3 is 360 dp, which gives 2 columns.
     */
    public int calculateSpanCount() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (dpWidth / 150);
    }

}
