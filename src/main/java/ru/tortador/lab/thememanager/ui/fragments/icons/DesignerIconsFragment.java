/*
 * Shows a grid of icon packs that a JsonViewModel loads from a URL passed in the fragment
 * arguments, and opens IconDownloadActivity for the tapped entry. onCreateView reads the URL,
 * sizes the grid from the screen width, shows the loading text and calls loadData. After that, the
 * view model's themes LiveData refills the shared items list and rebuilds the adapter. Its message
 * LiveData shows status text only while no items exist. The click listener reads the same items
 * list, so a tapped position maps to the entry from the last data update.
 */
package ru.tortador.lab.thememanager.ui.fragments.icons;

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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.icons.IconDownloadActivity;

public class DesignerIconsFragment extends Fragment {

    protected Context context;
    protected View view;
    protected RecyclerView recyclerView;
    protected TextView loadingText;

    private String iconsUrl = "";
    private List<ThemesGson> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.designer_icons_fragment, container, false);
        Bundle bundle = getArguments();

        // The context comes from the parent container and must be set before getColumnCount, which
        // reads its display metrics.
        context = container.getContext();
        if (bundle != null) {
            // Without arguments the URL stays an empty string, and that empty string is still
            // passed to the view model factory.
            iconsUrl = bundle.getString("FRAG_ICONS_URL");
        }

        loadingText = view.findViewById(R.id.loadingDesigner_Fragment);
        recyclerView = view.findViewById(R.id.recycler_engine);

        recyclerView.setLayoutManager(new GridLayoutManager(context, getColumnCount()));

        loadingText.setVisibility(View.VISIBLE);

        loadData();
        return view;
    }

    protected int getColumnCount() {
        DisplayMetrics displayMetrics = (context.getResources().getDisplayMetrics());
        // Example: a screen 1080 px wide at density 2.625 is about 411 dp, and 411 / 150 truncates
        // to 2 columns.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (dpWidth / 150); // number of 150dp columns that fit the screen width
    }

    private ThemeGridAdapter.OnItemClickListener itemClickListener = new ThemeGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gson = new Gson();

            Intent intent = new Intent(context, IconDownloadActivity.class);

            // The tapped entry is sent as a JSON string so the receiving activity can rebuild it
            // with Gson. The position indexes items, which is the list the adapter was built over.
            intent.putExtra("clickedItem", gson.toJson(items.get(position)));
            intent.putExtra("KEY", "FONT");
            intent.putExtra("FromFragment", "des");

            startActivity(intent);

        }
    };

    private void setupAdapter() {
        // A new adapter is built over the shared items list on every data update, and it replaces
        // the previous adapter and its click listener.
        ThemeGridAdapter adapter = new ThemeGridAdapter(context, items, R.layout.gridicons_n);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    public static DesignerIconsFragment newInstance(String iconsUrl) {
        Bundle args = new Bundle();
        args.putString("FRAG_ICONS_URL", iconsUrl);
        DesignerIconsFragment fragment = new DesignerIconsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadData() {
        // ViewModelProviders returns the same JsonViewModel for this fragment across configuration
        // changes, so the factory arguments only take effect when the model is first created.
        JsonViewModel model = ViewModelProviders.of(this, new JsonViewModel.JsonViewModelFactory(
                getActivity().getApplication(), iconsUrl, ThemeLoader.create(true, false, false, false)))
                .get(JsonViewModel.class);

        model.getThemesData().observe(this, allThemes -> {
            loadingText.setVisibility(View.GONE);
            items.clear();
            items.addAll(allThemes);
            setupAdapter();
        });

        model.getMessageData().observe(this, s -> {
            // Status messages appear only while nothing has loaded; once items exist, a later
            // message just hides the loading text.
            if(items.isEmpty()) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(s);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        });
    }
}
