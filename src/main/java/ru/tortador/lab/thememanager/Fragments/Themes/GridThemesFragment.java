/*
 * Shows a theme grid whose data is pushed in from outside through PassDataToFragment.
 * dataToFragment stores the full list, and identifyFragment stores the tab position. onCreateView
 * copies the full list into the displayed list and reveals a search bar only for tab 0. Each
 * keystroke in that bar calls searchIt, which rebuilds the displayed list from entries whose title
 * or summary contains the text, ignoring case. Taps open ThemeInstallActivity with the tapped
 * theme as JSON.
 */
package ru.tortador.lab.thememanager.Fragments.Themes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.tortador.lab.thememanager.Adapters.Recyclers.RecyclerAdapter;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.Interfaces.PassDataToFragment;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.themes.ThemeInstallActivity;

/**
 * allThemes holds the full data and filteredThemes the filtered subset the adapter displays.
 * Search only ever rewrites filteredThemes.
 */
public class GridThemesFragment extends Fragment implements PassDataToFragment {

    private RecyclerView recyclerView;
    private Context context;
    private List<ThemesGson> allThemes = new ArrayList<>();
    private List<ThemesGson> filteredThemes = new ArrayList<>();

    /**
     * Set by identifyFragment; -1 means no tab was given, which keeps the search bar hidden.
     */
    private int tabPos = -1;

    private EditText editText;
    private ImageView clearBtn;

    private RecyclerAdapter recyclerAdapter;



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {

        setRetainInstance(true);

        View rootView = inflater.inflate(R.layout.fragment_themes, parentViewGroup, false);
        Bundle bundle = this.getArguments();
        context = parentViewGroup.getContext();

        // The instance is retained, so the list may already be filled from a previous view
        filteredThemes.clear();
        filteredThemes.addAll(allThemes);

        View includeLay = rootView.findViewById(R.id.search_layout_include);

        // Only tab 0 gets the search bar, so identifyFragment must be called before onCreateView
        // for it to appear.
        if(tabPos == 0) {
            includeLay.setVisibility(View.VISIBLE);
            editText = includeLay.findViewById(R.id.search_layout_edittxt);
            clearBtn = includeLay.findViewById(R.id.search_layout_removeText);
            clearBtn.setOnClickListener(onClickListener);
            editText.addTextChangedListener(textWatcher);

            String[] hintsSearch = {"Search: \"Dark\" Themes", "Search: \"Samsung\" Themes", "Search: \"Cute\" Themes", "Search: \"Pixel\" Themes"};

            // Each new view picks one of the four hints at random.
            editText.setHint(hintsSearch[new Random().nextInt(hintsSearch.length)]);
        }
        else {
            includeLay.setVisibility(View.GONE);
        }

        recyclerView = rootView.findViewById(R.id.recycler_engine);
        // 100 dp per column, rounded down; for example, 411 dp gives 4 columns.
        GridLayoutManager g = new GridLayoutManager(context,calculateNoOfColumns());
        recyclerView.setLayoutManager(g);

        initRecycler();

        return rootView;
    }

    private void initRecycler(){
        // The adapter shares filteredThemes itself, so searchIt mutates the adapter's list in
        // place before calling refreshItems.
        recyclerAdapter = new RecyclerAdapter(context, filteredThemes, R.layout.gridview);
        recyclerAdapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(recyclerAdapter);
    }

    private int calculateNoOfColumns() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int)((displayMetrics.widthPixels / displayMetrics.density)/100);
    }

    private RecyclerAdapter.ItemClickListener itemClickListener = new RecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gS = new Gson();
            Intent intent = new Intent(context, ThemeInstallActivity.class);
            // Reads filteredThemes, not allThemes, so a tap on a filtered grid opens the theme
            // actually shown at that position.
            String target = gS.toJson((filteredThemes.get(position)));
            intent.putExtra("clickedItem", target);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Gson gS = new Gson();
            Intent intent = new Intent(context, ThemeInstallActivity.class);
            String target = gS.toJson((filteredThemes.get(position)));
            intent.putExtra("clickedItem", target);
            startActivity(intent);
        }

    };

    /**
     * Holds the caller's list by reference. Because searchIt reads allThemes, a search typed after
     * this call already filters the new data.
     */
    @Override
    public void dataToFragment(List<ThemesGson> list) {
        // The new data is not displayed until the next onCreateView copies it into
        // filteredThemes.
        allThemes = list;
    }

    /**
     * Needs onCreateView to have run first, because the adapter it refreshes is created there.
     */
    @Override
    public void searchIt(String toSearch) {
        filteredThemes.clear();
        // A null or empty query restores every theme instead of matching nothing.
        if(toSearch != null && !toSearch.equals("")) {
            for(ThemesGson g : allThemes) {
                // A theme matches when the query appears in its title or its summary, ignoring
                // case.
                if(containsIgnoreCase(g.title, toSearch) || containsIgnoreCase(g.summary, toSearch))
                    filteredThemes.add(g);
            }
            recyclerAdapter.refreshItems(filteredThemes);

        } else {
            filteredThemes.addAll(allThemes);
            recyclerAdapter.refreshItems(filteredThemes);
        }
    }

    @Override
    public void identifyFragment(int tabPos) {
        // Only records the position; the view reads it on its next onCreateView.
        this.tabPos = tabPos;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters on every change in the text, so each typed or deleted character reruns the
            // search over allThemes.
            searchIt(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == clearBtn) {
                // Clearing the text fires the watcher, which calls searchIt with an empty string
                // and so restores the full list.
                editText.setText("");
            }
        }
    };

    private boolean containsIgnoreCase(String src, String what) {
        final int length = what.length();
        if (length == 0)
            return true; // Empty string is contained

        final char firstLo = Character.toLowerCase(what.charAt(0));
        final char firstUp = Character.toUpperCase(what.charAt(0));

        // Scans backwards from the last index where the query could still fit, and runs no pass
        // when src is shorter than the query. For src "Dark Pixel" and the query "pix", the scan
        // starts at 7 and finds 'P' at 5.
        for (int i = src.length() - length; i >= 0; i--) {
            final char ch = src.charAt(i);
            // Cheap first-character check in both cases, which skips the full comparison at most
            // positions.
            if (ch != firstLo && ch != firstUp)
                continue;

            // Compares the whole query at this position ignoring case. For example, "Pix" matches
            // "pix", so the method returns true.
            if (src.regionMatches(true, i, what, 0, length))
                return true;
        }

        return false;
    }

    public static GridThemesFragment newInstance(){
        return new GridThemesFragment();
    }
}
