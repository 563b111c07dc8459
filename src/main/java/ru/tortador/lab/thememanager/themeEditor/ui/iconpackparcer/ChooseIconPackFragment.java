/*
 * Shows the icon packs found by IconPackManager in a vertical list and opens a preview of the pack
 * the user taps. The packs come back as a map keyed by string. refreshPacks wraps each key as a
 * ThemesGson title so ThemeGridAdapter can hold it, and bindItem maps that title back to the pack
 * for its label and icon. The same key is passed to IconPackPreviewFragment on a click.
 */
package ru.tortador.lab.thememanager.themeEditor.ui.iconpackparcer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.themeEditor.icons.IconPackManager;

public class ChooseIconPackFragment extends Fragment {

    private Context context;
    private FloatingActionButton refreshButton;
    private Button googlePlayButton;
    private TextView emptyText;

    private ThemeGridAdapter adapter;
    private List<ThemesGson> packs;

    /**
     * Replaced on every refresh; bindItem looks packs up here by the key stored as the title.
     */
    private HashMap<String, IconPackManager.IconPack> packsByName;
    private IconPackManager loader;

    public ChooseIconPackFragment() {
        packs = new ArrayList<>();
        packsByName = new HashMap<>();
    }

    public static ChooseIconPackFragment newInstance() {
        Bundle args = new Bundle();
        ChooseIconPackFragment fragment = new ChooseIconPackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs adapter and emptyText to exist, so onCreateView calls it last. Row order follows the
     * map's key order, and the empty message shows only when no pack was found.
     */
    private void refreshPacks() {
        packs.clear();
        packsByName = loader.loadPacks(true);
        for (String key : packsByName.keySet()) {
            // The map key becomes the title that bindItem and the click handler use.
            packs.add(new ThemesGson(key, ""));
        }
        adapter.updateThemes(packs);
        emptyText.setVisibility(packs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_icon_pack_fragment, container, false);

        context = container.getContext();
        googlePlayButton = (Button) view.findViewById(R.id.pack_toGooglePlay);
        refreshButton = (FloatingActionButton) view.findViewById(R.id.fab_refreshIconPacks);
        emptyText = (TextView) view.findViewById(R.id.noIconsPackFound);

        loader = new IconPackManager();
        loader.setContext(context);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.icon_parcer_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new ThemeGridAdapter(context, packs, R.layout.spinner_icon_holder) {

            @Override
            public void updateThemes(List<ThemesGson> themes) {
                this.themes.clear();
                this.themes.addAll(themes);
                notifyDataSetChanged();
            }

            @Override
            public void bindItem(GridViewHolder viewHolder, int position) {
                ThemesGson item = getItem(position);
                // This lookup relies on packs and packsByName coming from the same refresh.
                IconPackManager.IconPack pack = ChooseIconPackFragment.this.packsByName.get(item.title);
                viewHolder.titleView.setText(pack.label);
                viewHolder.thumbnail.setImageDrawable(pack.getIcon(pack.packageName));
            }
        };
        recyclerView.setAdapter(adapter);

        // replace uses this fragment's own container id, and the back stack entry brings this list
        // back on Back.
        adapter.setOnItemClickListener((view1, position) -> {
            FragmentTransaction transaction = ChooseIconPackFragment.this.getFragmentManager().beginTransaction();
            transaction.replace(getId(), IconPackPreviewFragment.newInstance(packs.get(position).title));
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack("IconPackLivePreview");
            transaction.commit();
        });

        googlePlayButton.setOnClickListener(v -> {
            // Opens a market: search for icon packs in whatever app handles that scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=Icon Pack"));
            startActivity(intent);
        });
        refreshButton.setOnClickListener(v -> refreshPacks());

        refreshPacks();
        return view;
    }
}
