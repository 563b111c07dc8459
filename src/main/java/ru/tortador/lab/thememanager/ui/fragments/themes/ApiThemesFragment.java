/*
 * Shows themes grouped under category headers and opens ThemeInstallActivity for a tapped theme.
 * An APIViewModel fetches the data from a URL in the fragment arguments. One CategoryAdapter
 * receives both category headers and theme cards from two LiveData streams, and a grid span lookup
 * lets header rows fill a whole line. A local broadcast receiver collects the names of themes
 * reported finished under the "_GenOnDone" action. The click handler compares the tapped theme's
 * title with those names and flags the intent when one matches; the shared layout's search bar is
 * hidden here.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.APIViewModel;
import ru.tortador.lab.thememanager.adapters.CategoryAdapter;
import ru.tortador.lab.thememanager.ui.activities.themes.ThemeInstallActivity;

public class ApiThemesFragment extends Fragment {

    private Context context;
    private String url = "";

    private TextView loadingText;

    private CategoryAdapter adapter;

    /**
     * Records the theme name carried by each "_GenOnDone" broadcast. The list belongs to the
     * fragment, so the names survive view recreation for as long as this fragment instance exists.
     */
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
     * Names of themes reported finished, appended in arrival order with duplicates kept. Only the
     * theme click handler reads this list.
     */
    private List<String> installedThemes = new ArrayList<>();

    public static ApiThemesFragment newInstance(String themesUrl) {
        Bundle args = new Bundle();
        args.putString("FRAG_THEMES_URL", themesUrl);
        ApiThemesFragment fragment = new ApiThemesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int getColumnCount() {
        DisplayMetrics displayMetrics = (context.getResources().getDisplayMetrics());
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // Example: a screen 411 dp wide gives 411 / 100, truncated to 4 columns.
        return (int) (dpWidth / 100); // number of 100dp columns that fit the screen width
    }

    private void loadData() {
        APIViewModel viewModel = ViewModelProviders.of(this, new APIViewModel.APIViewModelFactory(
                getActivity().getApplication(), url, true)).get(APIViewModel.class);

        // These observers are bound to the view lifecycle, so they are dropped in onDestroyView
        // and added again when loadData runs on the next view creation.
        viewModel.getCategoriesData().observe(getViewLifecycleOwner(), categories -> {
            // Categories go through updateCategories and themes through addThemes, so both streams
            // feed the one adapter, and either one hides the loading text.
            adapter.updateCategories(categories);
            loadingText.setVisibility(View.GONE);
        });

        viewModel.getThemesData().observe(getViewLifecycleOwner(), themes -> {
            adapter.addThemes(themes);
            loadingText.setVisibility(View.GONE);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_themes, container, false);
        Bundle bundle = getArguments();

        context = container.getContext();
        // A missing URL key falls back to an empty string.
        url = bundle.getString("FRAG_THEMES_URL", "");

        View viewLayout = view.findViewById(R.id.search_layout_include);
        viewLayout.setVisibility(View.GONE);

        loadingText = view.findViewById(R.id.loading_pro_themes_text);
        loadingText.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The adapter starts empty and is filled by the observers in loadData, so loadData must
        // run after this assignment.
        adapter = new CategoryAdapter(context, new ArrayList<>());

        int columns = getColumnCount();
        GridLayoutManager manager = new GridLayoutManager(getContext(), columns);
        // Example with 4 columns: a header of view type 0 takes all 4 spans, so up to four theme
        // cards share each row that follows.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // view type 0 spans the full row, all other items take a single column
                if (adapter.getItemViewType(i) != 0) {
                    return 1;
                }
                return columns;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        adapter.setOnThemeClickListener(theme -> {
            Gson gson = new Gson();

            Intent intent = new Intent(context, ThemeInstallActivity.class);
            intent.putExtra("clickedItem", gson.toJson(theme));

            // Any match sets IsBroadcastDone to true. Without a match the extra is left out
            // entirely rather than set to false.
            for (int i = 0; i < installedThemes.size(); i++) {
                if (installedThemes.get(i).equals(theme.title)) {
                    intent.putExtra("IsBroadcastDone", true);
                }
            }

            startActivity(intent);
        });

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
}
