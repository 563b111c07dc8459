/*
 * Lists themes from "Themes-Engine-Data.json" in a grid and opens ThemesEngineInstallActivity with
 * the tapped theme serialized as JSON. onCreateView sets the context, sizes the grid and calls
 * loadData. The JsonViewModel's themes LiveData then refills the shared items list and builds a
 * new adapter over it. Its message LiveData shows status text only while that list is empty.
 * Unlike the categories screen, this one creates the loader with its third flag set.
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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.themes.ThemesEngineInstallActivity;

public class ThemesEngineFragment extends Fragment {

    protected Context context;

    private RecyclerView recyclerView;
    private TextView loadingText;

    /**
     * Cleared and refilled in place on each update, so the adapter and the click listener share
     * one list and a position always maps to the shown entry.
     */
    private List<ThemesGson> items = new ArrayList<>();

    public static ThemesEngineFragment newInstance() {
        Bundle args = new Bundle();
        ThemesEngineFragment fragment = new ThemesEngineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupAdapter() {
        // A new adapter is made on each data update and replaces the previous one, together with
        // its click listener.
        ThemeGridAdapter adapter = new ThemeGridAdapter(context, items, R.layout.gridview);
        adapter.setOnItemClickListener(clickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enginethemes, container, false);

        // Must be set before getColumnCount reads its display metrics.
        context = container.getContext();

        loadingText = view.findViewById(R.id.loading_pro_themes_text);

        recyclerView = view.findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(context, getColumnCount()));

        loadData();

        return view;
    }

    protected ThemeGridAdapter.OnItemClickListener clickListener = new ThemeGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();

            Intent intent = new Intent(context, ThemesEngineInstallActivity.class);

            // The item is sent as a JSON string so the target activity can rebuild it with Gson.
            intent.putExtra("clickedItem" , gson.toJson(items.get(position)));

            startActivity(intent);

        }
    };

    protected void loadData() {
        // The model is scoped to this fragment, so it survives configuration changes and the
        // factory only matters on first creation.
        JsonViewModel model = ViewModelProviders.of(this, new JsonViewModel.JsonViewModelFactory(
                getActivity().getApplication(), "Themes-Engine-Data.json", ThemeLoader.create(true, false, true, false)))
                .get(JsonViewModel.class);

        model.getThemesData().observe(this, allThemes -> {
            loadingText.setVisibility(View.GONE);
            items.clear();
            items.addAll(allThemes);
            setupAdapter();
        });

        model.getMessageData().observe(this, s -> {
            // A message is shown only while nothing has loaded; once items exist it just hides the
            // loading text.
            if(items.isEmpty()) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(s);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        });
    }

    public int getColumnCount() {
        DisplayMetrics displayMetrics = (context.getResources().getDisplayMetrics());
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // Example: a screen 411 dp wide gives 411 / 100, truncated to 4 columns.
        return (int) (dpWidth / 100); // number of 100dp columns that fit the screen width
    }

}
