/*
 * Lists downloadable fonts grouped by language, with one tab per language category. onCreate wires
 * the views and calls getJsListData, which shows a cancelable progress dialog and starts a
 * ThemeLoader. The loader's callback fills dataSetLocFonts, copies it into dataSetlocFontsDisplay,
 * builds the adapter and only then adds the tabs. Selecting a tab rebuilds dataSetlocFontsDisplay
 * and pushes it to the adapter: tab 0 gets the full list and the other tabs get a filtered one. A
 * tapped item is sent as JSON to FontInstallActivity.
 */
package ru.tortador.lab.thememanager.activities.fonts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Adapters.Recyclers.RecyclerAdapter;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.Managers.callbacks.ThemeLoadCallback;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;

public class FontActivityByLang extends AppCompatActivity {

    /**
     * Full list as received from the loader; it is never filtered, so every tab switch rebuilds
     * the display list from it.
     */
    List<ThemesGson> dataSetLocFonts;
    /**
     * What the grid currently shows; item clicks index into it, so it must always be the list last
     * handed to the adapter.
     */
    List<ThemesGson> dataSetlocFontsDisplay;
    /**
     * Category names from the loader; tab index i is labelled with languages.get(i) and filters on
     * that same entry.
     */
    List<String> languages;

    ImageView goBack, toFonts;
    TextView addOwnFont;
    TabLayout tabLayout;

    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private SweetAlertDialog pDialog;

    /**
     * Stays false until the data and adapter exist, so tab selections before the load finishes do
     * nothing instead of touching a null adapter.
     */
    boolean updateTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_activity_by_lang);

        dataSetLocFonts = new ArrayList<>();
        dataSetlocFontsDisplay = new ArrayList<>();
        languages = new ArrayList<>();

        goBack = (ImageView) findViewById(R.id.igm_goBack_fontLoc);
        toFonts = (ImageView) findViewById(R.id.gotoFontFromLoc);
        addOwnFont = (TextView) findViewById(R.id.addOwnFont);

        goBack.setOnClickListener(clickListener);
        toFonts.setOnClickListener(clickListener);
        addOwnFont.setOnClickListener(clickListener);

        tabLayout = (TabLayout) findViewById(R.id.tabsMain);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.colorWhite));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.indicator));

        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns()));
        getJsListData();

        new ScreenTracker("LocalFontActivity");
    }

    private void getJsListData(){
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.DialogLoading));
        pDialog.setCancelable(true);
        pDialog.show();

        ThemeLoader loader = ThemeLoader.create(false, false, false, true);
        loader.setFileName("LocFont-Data-2.json");
        loader.setListener(communication);
        loader.start();
    }

    private void initRecycler(){
        recyclerAdapter = new RecyclerAdapter(this, dataSetlocFontsDisplay, R.layout.gridviewfonts2);
        recyclerAdapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(recyclerAdapter);
    }

    private ThemeLoadCallback communication = new ThemeLoadCallback() {
        @Override
        public void onThemesLoaded(List<ThemesGson> data, List<String> categories) {
            pDialog.dismissWithAnimation();
            dataSetLocFonts = data;
            dataSetlocFontsDisplay.addAll(dataSetLocFonts);

            languages = categories;
            updateTab = true;

            // initRecycler runs before the tabs are added because a tab selection calls
            // refreshItems on the adapter, which must already exist.
            initRecycler();
            // Tabs are inserted at their category index, so tab position and languages index stay
            // aligned, which filterByType relies on.
            for (int i = 0; i < languages.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(languages.get(i)), i);
            }
        }
        @Override
        public void showError(String err) {
            pDialog.dismissWithAnimation();
            // Only the error text is shown; the lists stay empty and no tabs are added.
            DialogManager.showOnFailDownloadDialog(FontActivityByLang.this, getString(R.string.error_splash) + " " + err);
        }
        @Override
        public void showStatus(String msg) {
        }
    };

    private RecyclerAdapter.ItemClickListener itemClickListener = new RecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            //converting object to text
            String jsondata = new Gson().toJson(dataSetlocFontsDisplay.get(position));
            // FontInstallActivity parses "clickedItem" back into a ThemesGson; the position
            // indexes dataSetlocFontsDisplay, so while a filter is active it refers to the
            // filtered list.
            startActivity(new Intent(getApplicationContext(), FontInstallActivity.class).putExtra("clickedItem", jsondata).putExtra("KEY", "FONT"));
        }
    };

    public int calculateNoOfColumns() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width in pixels divided by density gives dp, and there is one column per whole 100 dp:
        // 1080 px at density 3.0 is 360 dp, giving 3 columns, and because the cast truncates, 399
        // dp still gives 3.
        int noOfColumns = (int) (displayMetrics.widthPixels / displayMetrics.density / 100);
        return noOfColumns;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == goBack) {
                finish();
            } else if (v == toFonts) {
                startActivity(new Intent(getApplicationContext(), FontActivity.class));
                // Finishing after starting FontActivity means pressing back there does not return
                // to this screen.
                finish();
            } else if (v == addOwnFont) {
                showDialogAddOwnFont();
            }
        }
    };

    void showDialogAddOwnFont() {
        // Purely informational: a title and message, and OK only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.addOwnFontTitle));
        alertDialog.setMessage(getString(R.string.addOwnFontMsg));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab 0 always means all fonts: its category label is shown but never used as a
            // filter, and the current display list is refilled in place from the full list.
            if (updateTab && tab.getPosition() == 0) {
                dataSetlocFontsDisplay.clear();
                dataSetlocFontsDisplay.addAll(dataSetLocFonts);
                recyclerAdapter.refreshItems(dataSetlocFontsDisplay);
            } else if (updateTab) {
                // filterByType replaces dataSetlocFontsDisplay with a new list object, so that new
                // reference is what refreshItems receives.
                filterByType(tab.getPosition());
                recyclerAdapter.refreshItems(dataSetlocFontsDisplay);
            }
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) { }
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    void filterByType(int i) {
        int offset = 0;
        // A fresh list rather than clear(); the list object the adapter was built with is left as
        // it was.
        dataSetlocFontsDisplay = new ArrayList<>();
        for (int j = 0; j < dataSetLocFonts.size(); j++) {
            // Matches by exact, case-sensitive equality of the font's type with the tab's category
            // name.
            if (dataSetLocFonts.get(j).type.equals(languages.get(i))) {
                // Inserting at offset, which counts the matches so far, is the same as appending,
                // so matches keep the full list's order: with types [A, B, A] and category A the
                // result is items 0 and 2.
                dataSetlocFontsDisplay.add(offset, dataSetLocFonts.get(j));
                offset++;
            }
        }
    }
}
