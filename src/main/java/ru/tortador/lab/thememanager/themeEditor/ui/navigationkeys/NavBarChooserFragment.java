package ru.tortador.lab.thememanager.themeEditor.ui.navigationkeys;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.adapters2.ThemeSpinnerAdapter;

public class NavBarChooserFragment extends Fragment {

    private Context context;

    private Spinner backSpinner;
    private Spinner homeSpinner;
    private Spinner recentSpinner;

    private ThemeSpinnerAdapter backAdapter;
    private ThemeSpinnerAdapter homeAdapter;
    private ThemeSpinnerAdapter recentAdapter;

    /**
     * These lists are shared by the adapters and the click handler. The observer refills them in
     * place, so a spinner's selected position always indexes the same list the click handler
     * reads.
     */
    private List<ThemesGson> backThemes = new ArrayList<>();
    private List<ThemesGson> homeThemes = new ArrayList<>();
    private List<ThemesGson> recentThemes = new ArrayList<>();

    private Button livePreviewButton;

    public static NavBarChooserFragment newInstance() {
        Bundle args = new Bundle();
        NavBarChooserFragment fragment = new NavBarChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.icons_editor_mask, container, false);

        // The context comes from the parent container rather than from the hosting activity.
        context = container.getContext();

        livePreviewButton = view.findViewById(R.id.btn_live_goto_decompile);
        backSpinner = view.findViewById(R.id.spinner_back);
        homeSpinner = view.findViewById(R.id.spinner_home);
        recentSpinner = view.findViewById(R.id.spinner_recent);

        backAdapter = new ThemeSpinnerAdapter(context, backThemes);
        homeAdapter = new ThemeSpinnerAdapter(context, homeThemes);
        recentAdapter = new ThemeSpinnerAdapter(context, recentThemes);

        backSpinner.setAdapter(backAdapter);
        homeSpinner.setAdapter(homeAdapter);
        recentSpinner.setAdapter(recentAdapter);

        // Hidden until the theme list brings an item of each type, so the click handler below never
        // runs against an empty list.
        livePreviewButton.setVisibility(View.GONE);

        // The provider is scoped to this fragment, so a configuration change reuses the same
        // JsonViewModel and does not load again. The factory receives the application, the data
        // file name and the loader.
        JsonViewModel viewModel = ViewModelProviders.of(NavBarChooserFragment.this, new JsonViewModel.JsonViewModelFactory(getActivity().getApplication(), "NavBar-Data.json", ThemeLoader.create(true, false, false, false))).get(JsonViewModel.class);
        // The observer runs on every new list, and again with the latest list when the view is
        // recreated. Clearing first keeps repeated deliveries from adding duplicates. For example,
        // items typed back, home, back and other give back 2, home 1 and recent 0. The "other"
        // item is dropped, and the button stays hidden.
        viewModel.getThemesData().observe(NavBarChooserFragment.this, (list) -> {

            backThemes.clear();
            homeThemes.clear();
            recentThemes.clear();

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).type.equals("back")) {
                    backThemes.add(list.get(i));
                } else if (list.get(i).type.equals("home")) {
                    homeThemes.add(list.get(i));
                } else if (list.get(i).type.equals("recent")) {
                    recentThemes.add(list.get(i));
                }
            }

            // The adapters get the refreshed lists and are then notified, so each spinner redraws
            // its items.
            backAdapter.replaceItems(backThemes);
            homeAdapter.replaceItems(homeThemes);
            recentAdapter.replaceItems(recentThemes);

            backAdapter.notifyDataSetChanged();
            homeAdapter.notifyDataSetChanged();
            recentAdapter.notifyDataSetChanged();

            // The button shows only when every list has at least one item, which keeps the get
            // calls in the click handler inside bounds.
            livePreviewButton.setVisibility(backThemes.isEmpty() || homeThemes.isEmpty() || recentThemes.isEmpty() ? View.GONE : View.VISIBLE);
        });


        // Each spinner's selected position indexes its own list directly, because adapter and list
        // hold the same items in the same order.
        livePreviewButton.setOnClickListener((view1) -> {
            String backUrl = "https://themes.example/" + backThemes.get(backSpinner.getSelectedItemPosition()).link;
            String homeUrl = "https://themes.example/" + homeThemes.get(homeSpinner.getSelectedItemPosition()).link;
            String recentUrl = "https://themes.example/" + recentThemes.get(recentSpinner.getSelectedItemPosition()).link;

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The new fragment goes into the same container that holds this one. The array order
            // (back, home, recent) is the order the next step reads from its "URLS" argument.
            transaction.replace(getId(), NavBarDecompileFragment.newInstance(new String[] {
                    backUrl,
                    homeUrl,
                    recentUrl
            }));
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // With the back stack entry, pressing Back restores this chooser with its spinners.
            transaction.addToBackStack("NavBarLivePreviewFragment");
            transaction.commit();
        });

        return view;
    }
}
