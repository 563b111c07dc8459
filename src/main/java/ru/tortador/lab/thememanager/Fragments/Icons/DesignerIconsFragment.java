/*
 * Works like the collection icon screen but reads "Icons-Pro-Data-2.json" and tags clicks with
 * "des". onCreateView builds the grid, shows the loading label and starts a ThemeLoader. The
 * loader's callback, jsonListener, hides the label and then either builds the adapter from the
 * delivered list or shows a failure dialog. The view, context, grid, loader, label and column
 * calculation are protected so subclasses can reuse them. The list itself stays private and is
 * reached only through the callback and the click listener.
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

public class DesignerIconsFragment extends Fragment {

    protected View rootView;
    protected Context context;

    protected RecyclerView recyclerView;
    protected ThemeLoader themeLoader;

    /**
     * Empty placeholder until onThemesLoaded replaces it; the adapter and the click listener both
     * read whatever this field currently holds.
     */
    private List<ThemesGson> iconsList = new ArrayList<>();

    protected TextView loading;

    private ThemeLoadCallback jsonListener = new ThemeLoadCallback() {
        @Override
        public void onThemesLoaded(List<ThemesGson> list, List<String> categories) {
            loading.setVisibility(View.GONE);
            // Stores the loader's list by reference, so the adapter built next and later clicks
            // index into the same items.
            iconsList = list;
            initRecycler();
        }

        @Override
        public void showError(String err) {
            loading.setVisibility(View.GONE);
            // With a false user-visible hint the failure is silent apart from the hidden label.
            if(getUserVisibleHint())
                DialogManager.showOnFailDownloadDialog(context, err);
        }

        @Override
        public void showStatus(String m) {

        }
    };

    private RecyclerAdapter.ItemClickListener itemClickListener = new RecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gS = new Gson();
            Intent intent_to_details = new Intent(context, IconDownloadActivity.class);
            // The tapped item is sent whole as JSON under "clickedItem", with the fixed tags
            // "FONT" and "des" telling the next screen what it got and where from.
            String target = gS.toJson((iconsList.get(position)));
            intent_to_details.putExtra("clickedItem", target);
            intent_to_details.putExtra("KEY", "FONT");
            intent_to_details.putExtra("FromFragment", "des");
            startActivity(intent_to_details);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.designer_icons_fragment, parentViewGroup, false);
        Bundle bundle = this.getArguments();
        context = parentViewGroup.getContext();

        loading = rootView.findViewById(R.id.loadingDesigner_Fragment);
        recyclerView = rootView.findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(context,calculateNoOfColumns()));

        // Stays visible until either onThemesLoaded or showError hides it.
        loading.setVisibility(View.VISIBLE);

        themeLoader = ThemeLoader.create(true, false, false, false);
        themeLoader.setFileName("Icons-Pro-Data-2.json");
        themeLoader.setListener(jsonListener);
        // Every call to onCreateView starts a new load, because the loader is created fresh here
        // each time.
        themeLoader.start();

        return rootView;
    }

    protected int calculateNoOfColumns() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Screen width in dp divided into 150 dp columns, rounded down. For example, 1440 px at
        // density 3.5 is about 411 dp, and 411 / 150 = 2.74, so 2 columns.
        return (int)((displayMetrics.widthPixels / displayMetrics.density)/150);
    }


    private void initRecycler(){
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter(context, iconsList, R.layout.gridicons_n);
        recyclerAdapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(recyclerAdapter);
    }

}
