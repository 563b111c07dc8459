/*
 * Shows a grid of icon packs read from "Icons-Pro-Data.json". onCreateView shows a loading label,
 * builds the grid and starts a ThemeLoader with jsonListener as its callback. When the loader
 * answers, the label is hidden and one of two things happens: the delivered list is wrapped in a
 * new RecyclerAdapter, or a failure dialog is shown. Tapping a cell serializes that item to JSON
 * and opens IconDownloadActivity with it.
 */
package ru.tortador.lab.thememanager.Fragments.Icons;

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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Adapters.Recyclers.RecyclerAdapter;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.callbacks.ThemeLoadCallback;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.icons.IconDownloadActivity;

public class CollectionIconsFragment extends Fragment {

    private View rootView;
    private Context context;

    /**
     * Stays empty until the loader delivers. It is then replaced by the very list the adapter
     * shows, so click positions index straight into it.
     */
    private List<ThemesGson> iconsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ThemeLoader themeLoader;

    private TextView loading;
    private SweetAlertDialog pDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.designer_icons_fragment, parentViewGroup, false);
        Bundle bundle = this.getArguments();
        context = parentViewGroup.getContext();

        loading = rootView.findViewById(R.id.loadingDesigner_Fragment);
        // Shown for every new view and hidden only by onThemesLoaded or showError.
        loading.setVisibility(View.VISIBLE);

        recyclerView = rootView.findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(context,calculateNoOfColumns()));

        themeLoader = ThemeLoader.create(true, false, false, false);
        themeLoader.setFileName("Icons-Pro-Data.json");
        themeLoader.setListener(jsonListener);
        // Each new view starts a fresh load of the icon data, and the grid stays without an
        // adapter until the result arrives.
        themeLoader.start();

        return rootView;
    }

    private int calculateNoOfColumns() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts the screen width from pixels to dp and allows 150 dp per column, dropping any
        // remainder. For example, 1080 px at density 3.0 is 360 dp, and 360 / 150 = 2.4, so 2
        // columns.
        return (int)((displayMetrics.widthPixels / displayMetrics.density)/150);
    }

    private void initRecycler(){
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter(context, iconsList, R.layout.gridicons_n);
        recyclerAdapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(recyclerAdapter);
    }

    private RecyclerAdapter.ItemClickListener itemClickListener = new RecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gS = new Gson();
            Intent intent_to_details = new Intent(context, IconDownloadActivity.class);
            // The whole item travels to the next screen as a JSON string under "clickedItem".
            // "KEY" and "FromFragment" carry fixed values, with "coll" identifying this fragment
            // as the sender.
            String target = gS.toJson((iconsList.get(position)));
            intent_to_details.putExtra("clickedItem", target);
            intent_to_details.putExtra("KEY", "FONT");
            intent_to_details.putExtra("FromFragment", "coll");
            startActivity(intent_to_details);
        }
    };

    private ThemeLoadCallback jsonListener = new ThemeLoadCallback() {
        @Override
        public void onThemesLoaded(List<ThemesGson> list, List<String> categories) {
            loading.setVisibility(View.GONE);
            // Swaps in the loader's list by reference instead of copying it, then builds a new
            // adapter around it so the grid and the click listener see the same items.
            iconsList = list;
            initRecycler();
        }

        @Override
        public void showError(String err) {
            loading.setVisibility(View.GONE);
            // The failure dialog appears only while this fragment's user-visible hint is true.
            // Otherwise the error only clears the loading label.
            if(getUserVisibleHint())
                DialogManager.showOnFailDownloadDialog(context, err);
        }

        @Override
        public void showStatus(String m) {

        }
    };
}
