/*
 * Offers a one-page pager whose only page, FontsPage, shows the fonts from FontsAPIViewModel as a
 * grid of cards. Every data update replaces the stored font list and builds a new adapter from it.
 * Because of this, a tapped card's position indexes the same list. A tap serialises that FontData
 * to JSON with Gson and starts FontsDataInstallActivity with it as an extra.
 */
package ru.tortador.lab.thememanager.adapters.pagers;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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

import ru.tortador.lab.thememanager.Classes.FontData;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.FontsAPIViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.fonts.FontsDataInstallActivity;

/**
 * The page of the fonts that the community API has for the phone's language.
 */
public class FontDataPagerAdapter extends FragmentStatePagerAdapter {

    public FontDataPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new FontsPage();
    }

    @Override
    public int getCount() {
        // Always a single page, so getItem ignores its position.
        return 1;
    }

    /**
     * A grid of the fonts of FontsAPIViewModel; a tap opens the font in FontsDataInstallActivity.
     */
    public static class FontsPage extends Fragment {

        /**
         * Kept so that a click can look up the full FontData by the card's position; the cards
         * hold only title and preview.
         */
        private List<FontData> fonts = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_enginethemes, container, false);
            TextView loadingText = v.findViewById(R.id.loading_pro_themes_text);
            RecyclerView recyclerView = v.findViewById(R.id.recycler_engine);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), (int) (displayMetrics.widthPixels / displayMetrics.density / 100)));

            FontsAPIViewModel vm = ViewModelProviders.of(this, new FontsAPIViewModel.FontsAPIViewModelFactory(getActivity().getApplication())).get(FontsAPIViewModel.class);
            // Each delivery builds a new adapter instead of updating the old one, so the grid
            // always matches the latest list.
            vm.getFontsData().observe(this, list -> {
                loadingText.setVisibility(View.GONE);
                // Replaced before the click listener exists, so the position lookup in the
                // listener uses this list.
                fonts = list;
                List<ThemesGson> cards = new ArrayList<>();
                for (FontData font : list) cards.add(new ThemesGson(font.getTitle(), font.getScreen()));
                ThemeGridAdapter adapter = new ThemeGridAdapter(getContext(), cards, R.layout.gridviewfonts2);
                adapter.setOnItemClickListener((view, position) -> startActivity(new Intent(getContext(), FontsDataInstallActivity.class)
                        .putExtra(FontsDataInstallActivity.fontDataExtraKey, new Gson().toJson(fonts.get(position)))));
                recyclerView.setAdapter(adapter);
            });
            vm.getErrorData().observe(this, error -> {
                // An error is shown only while no fonts have loaded, so it never covers a grid
                // that already holds data.
                if (fonts.isEmpty()) loadingText.setText(error);
            });
            return v;
        }
    }
}
