/*
 * Shows fonts in a grid and lets the user filter them and open one. The list arrives through
 * dataToFragment, and onCreateView copies it into the shown list that the adapter uses. searchIt
 * rebuilds that shown list from the full list on each query. A tap serializes the tapped entry
 * with Gson and starts FontInstallActivity with it under clickedItem, with KEY set to FONT.
 */
package ru.tortador.lab.thememanager.Fragments.Fonts;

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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Adapters.Recyclers.RecyclerAdapter;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.Interfaces.PassDataToFragment;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.fonts.FontInstallActivity;

/**
 * Font grid with search. allThemes holds the full data set, and filteredThemes holds the entries
 * currently shown.
 */
public class FontsFragment extends Fragment implements PassDataToFragment {
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private View rootView;
    private Context context;
    private List<ThemesGson> allThemes = new ArrayList<>();
    private List<ThemesGson> filteredThemes = new ArrayList<>();

    private RecyclerAdapter.ItemClickListener itemClickListener = new RecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();
            Intent intent_to_details = new Intent(context, FontInstallActivity.class);
            // position indexes filteredThemes, the list the adapter shows, so after a search a
            // click opens the filtered entry.
            String put = gson.toJson(filteredThemes.get(position));
            intent_to_details.putExtra("clickedItem", put);
            intent_to_details.putExtra("KEY", "FONT");
            startActivity(intent_to_details);
        }
    };

    public FontsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_enginethemes, container, false);
        // The context comes from the container, so it is set only once the view is created. The
        // click listener and the column count both depend on it.
        context = container.getContext();
        // The shown list is rebuilt from allThemes each time the view is created, so data passed
        // in earlier appears here, and a recreated view starts unfiltered.
        filteredThemes.clear();
        filteredThemes.addAll(allThemes);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(context, calculateNoOfColumns()));
        initRecycler();
        return rootView;
    }

    private void initRecycler() {
        // Uses the gridviewfonts2 item layout over filteredThemes, the same list that click
        // positions index into.
        recyclerAdapter = new RecyclerAdapter(context, filteredThemes, R.layout.gridviewfonts2);
        recyclerAdapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(recyclerAdapter);
    }

    public int calculateNoOfColumns() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts the width to dp and allows one column per full 100 dp. For example, 1080 px at
        // density 3.0 is 360 dp, which gives 3 columns because the cast drops the remainder.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (dpWidth / 100);
        return noOfColumns;
    }

    @Override
    public void identifyFragment(int position) { }


    public static FontsFragment newInstance() {
        return new FontsFragment();
    }

    public void dataToFragment(List<ThemesGson> allThemes) {
        // Stores the reference without copying it, and the grid shows the new list only after the
        // next onCreateView or searchIt.
        this.allThemes = allThemes;
    }

    public void searchIt(String search) {
        filteredThemes.clear();
        if (search == null || search.equals("")) {
            filteredThemes.addAll(allThemes);
            recyclerAdapter.refreshItems(filteredThemes);
        } else {
            for (ThemesGson arr : allThemes) {
                // An entry stays when the query appears in its title or in its summary, ignoring
                // case.
                if (containsIgnoreCase(arr.title, search) || containsIgnoreCase(arr.summary, search)) {
                    filteredThemes.add(arr);
                }
            }
            recyclerAdapter.refreshItems(filteredThemes);
        }
    }

    /**
     * Case-insensitive substring test. It tries each start position from the last one that fits
     * down to 0, and uses the first character to skip most positions before calling regionMatches.
     * For "Roboto" and "bot" it starts at 3, skips the 'o', then matches at 2. A query longer than
     * str makes the start negative, so the loop never runs and the result is false.
     */
    private boolean containsIgnoreCase(String str, String searchStr) {
        final int length = searchStr.length();
        if (length == 0)
            return true; // Empty string is contained

        final char firstLo = Character.toLowerCase(searchStr.charAt(0));
        final char firstUp = Character.toUpperCase(searchStr.charAt(0));

        for (int i = str.length() - length; i >= 0; i--) {
            // Quick check before calling the more expensive regionMatches() method:
            final char ch = str.charAt(i);
            if (ch != firstLo && ch != firstUp)
                continue;

            if (str.regionMatches(true, i, searchStr, 0, length))
                return true;
        }

        return false;
    }
}
