/*
 * Shows a searchable grid of fonts loaded from the URL passed in the fragment arguments.
 * JsonViewModel delivers the list and status messages through LiveData bound to the view
 * lifecycle. Each delivered list becomes allThemes and is copied into themes, the list the adapter
 * displays. Typing narrows themes to entries whose title or summary contains the query, ignoring
 * case. A tap serializes the entry at that position of themes to JSON and opens
 * FontInstallActivity.
 */
package ru.tortador.lab.thememanager.ui.fontlist;

import android.arch.lifecycle.ViewModelProviders;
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
import android.widget.EditText;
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
import ru.tortador.lab.thememanager.ui.activities.fonts.FontInstallActivity;

public class FontListFragment extends Fragment {

    private Context context;
    private ThemeGridAdapter adapter;
    /**
     * themes is the list object given to the adapter and changed in place by filter. allThemes is
     * the unfiltered source, replaced by each delivery.
     */
    private List<ThemesGson> themes = new ArrayList<>();
    private List<ThemesGson> allThemes = new ArrayList<>();
    private String fontsUrl;

    private RecyclerView recyclerView;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView loadingText;

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Setting empty text fires searchWatcher once it is attached, which restores the full
            // list.
            if (view == clearButton) searchEdit.setText("");
        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            filter(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * position indexes themes, the filtered list the adapter shows, so the entry sent matches the
     * tapped cell.
     */
    private ThemeGridAdapter.OnItemClickListener itemClickListener = new ThemeGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();

            Intent intent = new Intent(context, FontInstallActivity.class);
            intent.putExtra("clickedItem", gson.toJson(themes.get(position)));
            intent.putExtra("KEY","FONT");

            FontListFragment.this.startActivity(intent);
        }
    };

    // Case-insensitive substring check
    private boolean containsIgnoreCase(String main, String key) {

        int length = key.length();
        switch (length) {
            case 0:
                return true;
            default:
                char lowerCase = Character.toLowerCase(key.charAt(0));
                char upperCase = Character.toUpperCase(key.charAt(0));
                int rangeLimit = main.length() - length;
                for (int i = rangeLimit; i >= 0; i--) {
                    char c = main.charAt(i);
                    if ((c == lowerCase || c == upperCase) && main.regionMatches(true, i, key, 0, length))
                        return true;
                }
                return false;
        }
    }

    private void loadData() {
        // The ViewModel is scoped to this fragment, so a recreated view observes the same instance
        // and its data.
        JsonViewModel vm = ViewModelProviders.of(this, new JsonViewModel.JsonViewModelFactory(getActivity().getApplication(), fontsUrl, ThemeLoader.create(true, false, false, false))).get(JsonViewModel.class);
        // Each new list replaces both lists and rebuilds the adapter, keeping the search typed.
        vm.getThemesData().observe(getViewLifecycleOwner(), json -> {
            loadingText.setVisibility(View.GONE);
            allThemes = json;
            themes.clear();
            themes.addAll(json);
            setupAdapter();
            filter(searchEdit.getText().toString());
        });

        // Messages are shown only while no list has arrived; once entries exist, the text stays
        // hidden.
        vm.getMessageData().observe(getViewLifecycleOwner(), s -> {
            if (themes.isEmpty()) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(s);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        });
    }

    public static FontListFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("FRAG_FONTS_URL", url);

        FontListFragment fragment = new FontListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_themes, container, false);
        Bundle args = this.getArguments();
        context = container.getContext();

        // Without arguments, fontsUrl stays null and is passed to the factory as it is.
        if (args != null) fontsUrl = args.getString("FRAG_FONTS_URL");

        View sview = v.findViewById(R.id.search_layout_include);

        searchEdit = sview.findViewById(R.id.search_layout_edittxt);
        clearButton = sview.findViewById(R.id.search_layout_removeText);
        loadingText = v.findViewById(R.id.loading_pro_themes_text);
        recyclerView = v.findViewById(R.id.recycler_engine);

        clearButton.setOnClickListener(clearClickListener);

        sview.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);

        // The column count is computed once, when the view is created.
        recyclerView.setLayoutManager(new android.support.v7.widget.GridLayoutManager(context, getSpanCount()));

        loadData();

        return v;
    }

    /**
     * Rebuilds themes in place from allThemes, keeping the original order. A null or empty query
     * restores every entry and scrolls to the top; any other query keeps only matching entries,
     * without scrolling.
     */
    public void filter(String charText) {
        themes.clear();
        // Only called after setupAdapter, by the search watcher it attaches or for a new list, so
        // adapter is already set by then.
        if (charText == null || charText.equals("")) {
            themes.addAll(allThemes);
            adapter.updateThemes(themes);
            recyclerView.scrollToPosition(0);
        } else {
            for (ThemesGson st : allThemes) {
                if (containsIgnoreCase(st.title, charText) || containsIgnoreCase(st.summary, charText)) {
                    themes.add(st);
                }
            }

            adapter.updateThemes(themes);
        }
    }

    protected void setupAdapter() {
        // The adapter wraps the themes list object itself, so the in-place changes made by filter
        // reach it through updateThemes.
        adapter = new ThemeGridAdapter(context, themes, R.layout.gridviewfonts2);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        searchEdit.addTextChangedListener(searchWatcher);
    }

    /**
     * Width in dp divided by 100, truncated. For example, 1080 px at density 2.625 is about 411
     * dp, which gives 4 columns.
     */
    public int getSpanCount() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        final float scalingFactor = 100;

        return (int) (dpWidth / scalingFactor);
    }

}
