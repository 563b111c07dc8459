/*
 * Shows a searchable grid of themes and opens ThemeInstallActivity for a tapped theme. A
 * JsonViewModel loads the themes from a URL in the fragment arguments, and a sort flag from the
 * arguments is passed to the loader. Loaded data goes into allThemes and is copied into
 * filteredThemes, the list that both the adapter and the click listener read. Typing in the search
 * field rebuilds filteredThemes from allThemes, keeping case-insensitive matches on title or
 * summary. The adapter is created in onCreateView but attached to the RecyclerView only when the
 * first data arrives, and a local broadcast receiver collects finished theme names that flag
 * matching clicks with IsBroadcastDone.
 */
package ru.tortador.lab.thememanager.ui.fragments.themes;

import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.themes.ThemeInstallActivity;

public class ThemesFragment extends Fragment {

    /**
     * Passed to ThemeLoader.create as its second argument. It is read from the arguments in
     * onCreateView, before loadData uses it.
     */
    protected boolean sortEnabled;

    protected Context context;
    protected String url = "";

    protected EditText searchField;
    protected ImageView clearButton;
    protected TextView loadingText;
    protected ThemeGridAdapter adapter;
    protected RecyclerView recyclerView;

    /**
     * Replaced by the view model's list reference on every update rather than copied; the filter
     * only reads it.
     */
    protected List<ThemesGson> allThemes = new ArrayList<>();
    /**
     * The adapter's backing list. It is only ever cleared and refilled, never reassigned, so the
     * adapter, the filter and the click listener all share it.
     */
    protected List<ThemesGson> filteredThemes = new ArrayList<>();

    /**
     * Names of themes reported finished by "_GenOnDone" broadcasts, with duplicates kept.
     */
    private List<String> installedThemes = new ArrayList<>();

    public static ThemesFragment newInstance(String themesUrl, boolean enableSort) {
        Bundle args = new Bundle();
        args.putString("FRAG_THEMES_URL", themesUrl);
        args.putBoolean("FRAG_THEMES_SORT_URL", enableSort);
        ThemesFragment fragment = new ThemesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("_GenOnDone")){
                String name = intent.getStringExtra("themeName");

                installedThemes.add(name);

                Log.i("Downloader", "General on Done Theme Name is: " + name);
            }


        }
    };

    /**
     * Ignoring case comparing
     *
     * @param str      String for comparing
     * @param searchStr subString for search in str
     * @return {@code true} if contains searchStr in str, {@code false} otherwise
     */
    private boolean containsIgnoreCase(String str, String searchStr) {
        // An empty search string matches any text.
        if (searchStr.length() == 0) return true;
        int i = 0;
        // Comparing the first character in both cases lets the loop skip most positions before
        // calling the full case-insensitive regionMatches.
        char filterChar = Character.toLowerCase(searchStr.charAt(i));
        char filterUp = Character.toUpperCase(searchStr.charAt(i));
        char textChar;
        //Iterating for search
        for (i = str.length() - searchStr.length(); i >= 0; i--) {
            textChar = str.charAt(i);
            if (textChar == filterChar || textChar == filterUp)
                if (str.regionMatches(true, i, searchStr, 0, searchStr.length())) {
                    return true;
                }
        }
        return false;
    }

    private int getColumnCount() {
        DisplayMetrics displayMetrics = (context.getResources().getDisplayMetrics());
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // Example: a screen 360 dp wide gives 3.6, truncated to 3 columns.
        return (int) (dpWidth / 100); // number of 100dp columns that fit the screen width
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_themes, container, false);
        Bundle bundle = getArguments();

        context = container.getContext();
        if (bundle != null) {
            // Without arguments, url stays empty and sortEnabled stays false.
            url = bundle.getString("FRAG_THEMES_URL");
            sortEnabled = bundle.getBoolean("FRAG_THEMES_SORT_URL");
        }

        View viewLayout = view.findViewById(R.id.search_layout_include);
        loadingText = view.findViewById(R.id.loading_pro_themes_text);

        //Setup search
        viewLayout.setVisibility(View.VISIBLE);
        searchField = viewLayout.findViewById(R.id.search_layout_edittxt);
        clearButton = viewLayout.findViewById(R.id.search_layout_removeText);
        clearButton.setOnClickListener(clearClickListener);
        searchField.addTextChangedListener(searchWatcher);

        //Set search hint
        String[] hints = {"Search: \"Dark\" Themes", "Search: \"Samsung\" Themes", "Search: \"Cute\" Themes", "Search: \"Pixel\" Themes"};
        // One of the four hints is picked at random each time the view is created.
        searchField.setHint(hints[new Random().nextInt(hints.length)]);

        recyclerView = view.findViewById(R.id.recycler_engine);

        // The adapter wraps filteredThemes from the start, so filterThemes can update it before
        // any data arrives. It is attached to the RecyclerView only in setupAdapter.
        adapter = new ThemeGridAdapter(context, filteredThemes, R.layout.gridview);

        GridLayoutManager manager = new GridLayoutManager(context, getColumnCount());

        recyclerView.setLayoutManager(manager);

        loadData();

        // Registered on every view creation. The matching unregister call is in onDestroyView().
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, new IntentFilter("_GenOnDone"));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
    }

    protected ThemeGridAdapter.OnItemClickListener itemClickListener = new ThemeGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();

            Intent intent = new Intent(context, ThemeInstallActivity.class);

            // This indexes filteredThemes, the list the adapter shows, so under an active filter
            // the position still maps to the visible entry.
            intent.putExtra("clickedItem", gson.toJson(filteredThemes.get(position)));

            // A title matching a finished theme name sets IsBroadcastDone; otherwise the extra is
            // left out.
            for (int i = 0; i < installedThemes.size(); i++) {
                if (filteredThemes.get(position).title.equals(installedThemes.get(i))) {
                    intent.putExtra("IsBroadcastDone", true);
                }
            }

            startActivity(intent);

        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == clearButton)
                searchField.setText("");
        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering runs on every text change and always starts from allThemes, so deleting
            // characters widens the results again.
            filterThemes(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void filterThemes(String searchString) {
        if (adapter != null) {
            filteredThemes.clear();
            // A null or empty search restores the whole list and scrolls back to the top.
            if (searchString != null && !searchString.equals("")) {
                for (ThemesGson item : allThemes) {
                    if (containsIgnoreCase(item.title, searchString) || containsIgnoreCase(item.summary, searchString)) {
                        filteredThemes.add(item);
                    }
                }
            } else {
                filteredThemes.addAll(allThemes);
                recyclerView.scrollToPosition(0);
            }

            adapter.updateThemes(filteredThemes);
        }
    }

    protected void setupAdapter() {
        // The current filteredThemes and the click listener are set before the adapter is
        // attached, so the first attach already shows data.
        adapter.updateThemes(filteredThemes);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    protected void loadData() {
        JsonViewModel viewModel = ViewModelProviders.of(this, new JsonViewModel.JsonViewModelFactory(
                getActivity().getApplication(), url, ThemeLoader.create(true, sortEnabled, true, false)))
                .get(JsonViewModel.class);

        viewModel.getThemesData().observe(this, themes -> {
            loadingText.setVisibility(View.GONE);
            // New data resets filteredThemes to the whole list, even if the search field still
            // holds text; the filter applies again only on the next text change.
            allThemes = themes;
            filteredThemes.clear();
            filteredThemes.addAll(themes);
            setupAdapter();
        });

        viewModel.getMessageData().observe(this, s -> {
            // This checks filteredThemes, so a message is also shown when an active search leaves
            // no matches.
            if(filteredThemes.isEmpty()) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(s);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        });
    }
}
