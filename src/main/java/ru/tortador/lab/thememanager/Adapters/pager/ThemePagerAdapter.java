/*
 * Serves the profile tabs as fresh LikedFragment instances, each told its tab index through the
 * "PAGE" argument. The fragment builds an empty grid and picks a ViewModel by that index. It
 * observes data and errors under its own lifecycle and fills the grid through showItems. Font
 * results are turned into ThemesGson cards first, so one grid adapter serves both tabs.
 */
package ru.tortador.lab.thememanager.adapters.pager;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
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

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.FontData;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.preferences.AuthManager;
import ru.tortador.lab.thememanager.Network.RequestUrls;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.ProfileFontsApiViewModel;
import ru.tortador.lab.thememanager.ViewModel.ProfileThemesApiViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;

/**
 * The profile's tabs: page 0 lists the themes and page 1 the fonts that the signed-in user liked,
 * as the community API returns them.
 */
public class ThemePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * getItem accepts any index, but only index 0 loads themes. Every other index loads fonts.
     */
    private final int tabCount;

    public ThemePagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Read back in onCreateView to choose between the themes and fonts ViewModel.
        args.putInt("PAGE", position);
        LikedFragment fragment = new LikedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * One tab: a grid of liked themes, or of liked fonts shown by their title and preview.
     */
    public static class LikedFragment extends Fragment {

        private TextView loadingText;
        private ThemeGridAdapter adapter;

        /**
         * Both tabs arrive here. The loading text is hidden and the adapter replaces its list with
         * the given one.
         */
        private void showItems(List<ThemesGson> items) {
            loadingText.setVisibility(View.GONE);
            adapter.updateThemes(items);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_enginethemes, container, false);
            loadingText = view.findViewById(R.id.loading_pro_themes_text);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            RecyclerView recyclerView = view.findViewById(R.id.recycler_engine);
            // The column count is the screen width in dp divided by 100, with the remainder cut
            // off. Example: 1080 px at density 2.625 is about 411 dp, which gives 4 columns.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), (int) (displayMetrics.widthPixels / displayMetrics.density / 100)));
            // Starts empty; showItems fills it once the ViewModel delivers.
            adapter = new ThemeGridAdapter(getContext(), new ArrayList<>(), R.layout.gridview);
            recyclerView.setAdapter(adapter);

            Application application = getActivity().getApplication();
            // Requires a signed-in user: getCurrentUser returns null otherwise, and getUid is
            // called on that result.
            String uid = AuthManager.getCurrentUser().getUid();
            if (getArguments().getInt("PAGE") == 0) {
                // Scoped to this fragment, so the same ViewModel and its request survive a
                // configuration change. The factory gives it the liked-themes URL for this user.
                ProfileThemesApiViewModel viewModel = ViewModelProviders.of(this, new ProfileThemesApiViewModel.ProfileThemesApiViewModelFactory(
                        application, RequestUrls.likedThemesUrl(uid))).get(ProfileThemesApiViewModel.class);
                viewModel.getThemesData().observe(this, this::showItems);
                // The error replaces the loading message, but the message stays visible and the
                // grid stays empty.
                viewModel.getErrorData().observe(this, error -> loadingText.setText(R.string.error_splash));
            } else {
                ProfileFontsApiViewModel viewModel = ViewModelProviders.of(this, new ProfileFontsApiViewModel.ProfileFontsApiViewModelFactory(
                        application, RequestUrls.likedFontsUrl(uid))).get(ProfileFontsApiViewModel.class);
                // Each FontData is reduced to its title and preview, in the same order, so the
                // theme grid can show it.
                viewModel.getFontsData().observe(this, fonts -> {
                    List<ThemesGson> items = new ArrayList<>();
                    for (FontData font : fonts) {
                        items.add(new ThemesGson(font.getTitle(), font.getScreen()));
                    }
                    showItems(items);
                });
                viewModel.getErrorData().observe(this, error -> loadingText.setText(R.string.error_splash));
            }
            return view;
        }
    }
}
