/*
 * Lists themes in a grid downloaded through DownloadJsonTask. onCreateView sets up the grid and
 * calls downloadTask, a hook subclasses override to fetch other URLs. The task reports back
 * through asyncResponse: an empty result shows a failure dialog, and anything else becomes the
 * adapter's data. Tapping a cell opens ThemesEngineInstallActivity with that theme as JSON.
 */
package ru.tortador.lab.thememanager.Fragments.Themes;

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

import com.google.gson.Gson;

import java.util.List;

import ru.tortador.lab.thememanager.Adapters.Recyclers.RecyclerAdapter;
import ru.tortador.lab.thememanager.Asyn.DownloadJsonTask;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.themes.ThemesEngineInstallActivity;

public class EngineThemesFragment extends Fragment {

    private RecyclerView recyclerView;
    protected Context context;
    private List<ThemesGson> themesGsonList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {

        // Keeps this instance, and so themesGsonList, across configuration changes. The view and
        // the download are still redone on every onCreateView.
        setRetainInstance(true);

        View rootView = inflater.inflate(R.layout.fragment_enginethemes, parentViewGroup, false);
        Bundle bundle = this.getArguments();
        context = parentViewGroup.getContext();

        recyclerView = rootView.findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(context,calculateNoOfColumns()));

        // Runs after context and the layout manager are set, since the task is given context and
        // its result is bound to recyclerView.
        downloadTask();

        return rootView;
    }

    protected void downloadTask() {
        // Passes the engine theme URLs for indexes 0 and 1 to the task in one call. Subclasses
        // replace this whole method to change the source.
        new DownloadJsonTask(asyncResponse, context).execute(RunnableManager.getFullUrlEngineThemes(0), RunnableManager.getFullUrlEngineThemes(1));
    }

    private void initRecycler(){
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter(context, themesGsonList, R.layout.gridview);
        recyclerAdapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(recyclerAdapter);
    }

    protected RecyclerAdapter.ItemClickListener itemClickListener = new RecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Gson gS = new Gson();
            Intent intent = new Intent(context, ThemesEngineInstallActivity.class);
            // Positions match themesGsonList because the adapter was built from that same list in
            // initRecycler.
            String target = gS.toJson((themesGsonList.get(position)));
            intent.putExtra("clickedItem", target);
            startActivity(intent);
        }
    };

    protected DownloadJsonTask.AsyncResponse asyncResponse = new DownloadJsonTask.AsyncResponse() {
        @Override
        public void processFinish(List<ThemesGson> output) {
            // The user may have left the screen while the list was loading.
            if (!isAdded()) return;
            // An empty result is treated as a failed download and leaves any earlier grid contents
            // as they were.
            if(output.size() == 0) {
                DialogManager.showOnFailDownloadDialog(context, getString(R.string.error_splash));
            } else {
                themesGsonList = output;
                initRecycler();
            }
        }
    };

    public int calculateNoOfColumns(){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses 100 dp per column, rounded down. For example, 360 dp wide gives 3.6, so 3 columns.
        return (int)((displayMetrics.widthPixels / displayMetrics.density)/100);
    }

}
