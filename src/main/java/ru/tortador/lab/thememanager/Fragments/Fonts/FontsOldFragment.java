/*
 * Loads its own font list instead of taking data from outside. onCreateView shows a loading label
 * and starts a ThemeLoader for Font-Data.json, and the loader's callback hides the label, fills
 * both lists and attaches the grid adapter. The views, the context, the loading label and the
 * column count come from DesignerIconsFragment. Search and tap work as in FontsFragment: a search
 * filters allThemes into filteredThemes, and a tap opens FontInstallActivity with the tapped entry
 * as JSON.
 */
package ru.tortador.lab.thememanager.Fragments.Fonts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Adapters.Recyclers.RecyclerAdapter;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Fragments.Icons.DesignerIconsFragment;
import ru.tortador.lab.thememanager.Managers.Interfaces.PassDataToFragment;
import ru.tortador.lab.thememanager.Managers.callbacks.ThemeLoadCallback;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.fonts.FontInstallActivity;

public class FontsOldFragment extends DesignerIconsFragment implements PassDataToFragment {
    private RecyclerAdapter recyclerAdapter;
    private List<ThemesGson> filteredThemes = new ArrayList<>();
    private List<ThemesGson> allThemes = new ArrayList<>();

    /**
     * This listener is handed to the loader, and progress messages sent to showStatus are ignored.
     */
    private ThemeLoadCallback communication = new ThemeLoadCallback() {
        @Override
        public void showStatus(String msg) {

        }

        @Override
        public void onThemesLoaded(List<ThemesGson> allThemes, List<String> nullList) {
            // Runs when loading finishes; the second list argument is not read.
            loading.setVisibility(View.GONE);
            FontsOldFragment.this.allThemes = allThemes;
            filteredThemes.addAll(FontsOldFragment.this.allThemes);
            // The adapter is built on allThemes while clicks index filteredThemes. Both hold the
            // same entries in the same order until searchIt, which then refreshes the adapter with
            // filteredThemes.
            recyclerAdapter = new RecyclerAdapter(context, allThemes, R.layout.gridviewfonts2);
            recyclerAdapter.setClickListener(itemClickListener);
            recyclerView.setAdapter(recyclerAdapter);
        }

        @Override
        public void showError(String err) {
            //Set visibility to gone
            loading.setVisibility(View.GONE);
        }
    };

    private RecyclerAdapter.ItemClickListener itemClickListener = new RecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();
            Intent intent_to_details = new Intent(context, FontInstallActivity.class);
            // position indexes filteredThemes, matching what the adapter shows after a search.
            String put = gson.toJson(filteredThemes.get(position));
            intent_to_details.putExtra("clickedItem", put);
            intent_to_details.putExtra("KEY", "FONT");
            startActivity(intent_to_details);
        }
    };

    public FontsOldFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView, context, loading and recyclerView are fields inherited from
        // DesignerIconsFragment, and so is calculateNoOfColumns.
        rootView = inflater.inflate(R.layout.designer_icons_fragment, container, false);
        context = container.getContext();

        loading = (TextView) rootView.findViewById(R.id.loadingDesigner_Fragment);
        // Stays visible until onThemesLoaded or showError hides it.
        loading.setVisibility(View.VISIBLE); //Make it visible

        //RecyclerView code
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(context, calculateNoOfColumns()));
        //Get data from json
        ThemeLoader loader = ThemeLoader.create(false, false, false, false);
        loader.setFileName("Font-Data.json");
        loader.setListener(communication);
        // The listener is set before start, so the callback is in place when loading begins. The
        // four false flags are passed as they stand.
        loader.start();
        return rootView;
    }

    @Override
    public void identifyFragment(int position) { }

    /**
     * Left empty because this fragment loads its own list through the loader.
     */
    @Override
    public void dataToFragment(List<ThemesGson> allThemes) { }

    /**
     * recyclerAdapter is created only in onThemesLoaded, so call this only after data has arrived. A null
     * or empty search restores the full list.
     */
    public void searchIt(String search) {
        filteredThemes.clear();
        // An empty query refills the shown list with every entry, in the order they were loaded.
        if (search == null || search.equals("")) {
            filteredThemes.addAll(allThemes);
            recyclerAdapter.refreshItems(filteredThemes);
        } else {
            for (ThemesGson arr : allThemes) {
                // Matching is on title or summary, so for the query "ro" an entry titled "Roboto"
                // stays even when its summary has no match.
                if (containsIgnoreCase(arr.title, search) || containsIgnoreCase(arr.summary, search)) {
                    filteredThemes.add(arr);
                }
            }
            recyclerAdapter.refreshItems(filteredThemes);
        }
    }

    /**
     * Scans start positions from the end of str back to 0 and returns at the first match, while
     * the first-character check skips any position that cannot start the query. For "Arial" and
     * "IA" the scan starts at 3, which holds 'a' and is skipped. It then reaches 2, which holds
     * 'i', and regionMatches ignoring case finds "ia", so the result is true.
     */
    private boolean containsIgnoreCase(String str, String searchStr) {
        final int length = searchStr.length();
        if (length == 0)
            return true; // Empty string is contained

        final char firstLo = Character.toLowerCase(searchStr.charAt(0));
        final char firstUp = Character.toUpperCase(searchStr.charAt(0));

        // An empty query never reaches this loop, because the length check has already returned
        // true.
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
