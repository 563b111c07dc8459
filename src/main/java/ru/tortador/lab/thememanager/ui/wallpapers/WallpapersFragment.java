/*
 * Shows wallpapers as a grid of cards and opens the wallpaper screen for a tapped card, counting
 * those visits to pace interstitial ads. onCreateView sizes the grid from the screen width,
 * subscribes to the walls list of the activity-scoped WallViewModel and creates the first
 * AdManager. Each emitted list replaces items and rebuilds the adapter. Taps start
 * SetWallpaperActivity for a result, and onActivityResult counts each return.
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
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.WallViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.walls.SetWallpaperActivity;

public class WallpapersFragment extends Fragment {

    //Controls
    private Context context;
    private RecyclerView recycler;
    private TextView loadingText;

    //Vars
    private int wallRequestCode = 12;
    /**
     * Counts returns from SetWallpaperActivity for this fragment instance only. It is not saved
     * with the instance state, so it starts again at 0 whenever the fragment is recreated.
     */
    private int wallOpenCount = 0;
    private AdManager interstitialAd;

    //Objects
    private List<ThemesGson> items = new ArrayList<>();

    /**
     * Sends the tapped wallpaper's title, its position in items, its link and its preview. The
     * activity is started for a result so that onActivityResult can count the visit.
     */
    private ThemeGridAdapter.OnItemClickListener itemClickListener = (view, pos) -> {
        Intent intent = new Intent(context, SetWallpaperActivity.class);
        intent.putExtra("clickedItem", items.get(pos).title);
        intent.putExtra("clickedItemPos", pos);
        intent.putExtra("clickedItemLink", items.get(pos).link);
        intent.putExtra("clickedItemPrev", items.get(pos).screen);
        startActivityForResult(intent, wallRequestCode);
    };

    private void setupAdapter() {
        ThemeGridAdapter adapter = new ThemeGridAdapter(context, items, R.layout.item_walls_card);
        adapter.setOnItemClickListener(itemClickListener);
        recycler.setAdapter(adapter);
    }

    /**
     * Uses one column per 100 dp of width, dropping the remainder: a 1080 px screen at density 3
     * is 360 dp, so the grid gets 3 columns.
     */
    private int calculateSpanCount() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (dpWidth / 100);
    }

    public static WallpapersFragment newInstance() {
        Bundle args = new Bundle();
        WallpapersFragment fragment = new WallpapersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void observeWallpapers() {
        WallViewModel.WallViewModelFactory factory = new WallViewModel.WallViewModelFactory(getActivity().getApplication(), "");
        WallViewModel viewModel = ViewModelProviders.of(getActivity(), factory).get(WallViewModel.class);

        viewModel.getWalls().observe(getViewLifecycleOwner(), userList -> {
            loadingText.setVisibility(View.GONE);
            items.clear();
            items.addAll(userList);
            setupAdapter();
        });

        viewModel.getError().observe(getViewLifecycleOwner(), error -> {
            // Error text shows only while no wallpapers have loaded; after a list arrives, it
            // stays hidden.
            if (items.isEmpty()) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(error);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enginethemes, container, false);
        getArguments();

        context = container.getContext();

        loadingText = view.findViewById(R.id.loading_pro_themes_text);
        recycler = view.findViewById(R.id.recycler_engine);
        recycler.setLayoutManager(new GridLayoutManager(context, calculateSpanCount()));

        observeWallpapers();

        // onActivityResult uses this field, so the view must have been created before a result
        // comes back.
        interstitialAd = new AdManager(context, AdManager.MAIN_ACTIVITY);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return with this request code counts, whatever its resultCode or data, so
        // cancelled visits count too.
        if (requestCode == wallRequestCode) {
            wallOpenCount++;
            // every fourth wallpaper visit shows an interstitial and preloads the next one
            if ((wallOpenCount % 4) == 0) {
                // Counts of 4, 8, 12 and so on reach this call; counts of 1 to 3 and 5 to 7 only
                // increment.
                interstitialAd.showAd_noDelay();
                interstitialAd = new AdManager(context, AdManager.MAIN_ACTIVITY);
            }
        }
    }
}
