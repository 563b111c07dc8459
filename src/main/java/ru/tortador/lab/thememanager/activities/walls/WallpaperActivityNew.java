/*
 * Lists wallpapers in a grid with one tab per category. A DownloadJsonTask fetches the items and
 * the category names. dataWallsAll keeps every item, dataWallsCategory is the list the adapter
 * shows, and wallsCategory holds the tab labels in tab order. Tab 0 restores the full list, while
 * any other tab keeps only items whose type equals that tab's label. Tapping an item opens
 * SetWallpaperActivity with the item as JSON and its position in the shown list, and every third
 * tap first shows an ad.
 */
package ru.tortador.lab.thememanager.activities.walls;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Adapters.Recyclers.RecyclerAdapter;
import ru.tortador.lab.thememanager.Asyn.DownloadJsonTask;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.fonts.FontActivity;

public class WallpaperActivityNew extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private TabLayout tabLayout;
    ImageView wallToFont;
    List<ThemesGson> dataWallsAll;
    List<ThemesGson> dataWallsCategory;
    List<String> wallsCategory;
    private SweetAlertDialog pDialog;
    private AdManager adManager;
    /**
     * Counts item taps between ads; checkAd resets it to 0 each time an ad is shown.
     */
    int times = 0;
    ImageView goBackWall;
    /**
     * Set only after all tabs are added. TabLayout selects the first tab added, and this flag
     * makes the listener ignore that selection and any tap before the data exists.
     */
    boolean updateTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        dataWallsAll = new ArrayList<>();
        dataWallsCategory = new ArrayList<>();
        wallsCategory = new ArrayList<>();
        wallToFont = (ImageView) findViewById(R.id.igm_Font_fromWall);
        goBackWall = (ImageView) findViewById(R.id.igm_gobackWall);

        wallToFont.setOnClickListener(clickListener);
        goBackWall.setOnClickListener(clickListener);

        tabLayout = (TabLayout) findViewById(R.id.tabsMain);
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.colorWhite));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.indicator));
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        tabLayout.setVisibility(View.INVISIBLE);

        adManager = new AdManager(this, AdManager.MAIN_ACTIVITY);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_engine);
        new ScreenTracker("WallpaperActivity");
        showLoadingDialog();

        new DownloadJsonTask(new DownloadJsonTask.AsyncResponseWithString() {
            @Override
            public void processFinish2(List<ThemesGson> output, List<String> items) {
                // An empty result leaves the loading dialog up and the tabs hidden.
                if (output.size() != 0) {
                    pDialog.dismissWithAnimation();
                    dataWallsAll = output;
                    // Copied rather than shared, so filtering never alters dataWallsAll and tab 0
                    // can rebuild from it.
                    dataWallsCategory.addAll(dataWallsAll);
                    initRecycler();

                    wallsCategory.addAll(items);
                    for (int i = 0; i < wallsCategory.size(); i++) {
                        // Tab i gets label items[i], so tab positions line up with wallsCategory
                        // indexes for filterByType.
                        tabLayout.addTab(tabLayout.newTab().setText(wallsCategory.get(i)), i);
                    }
                    tabLayout.setVisibility(View.VISIBLE);
                    updateTab = true;
                }
            }
        }).execute(RunnableManager.getFullUrlWalls(0), RunnableManager.getFullUrlWalls(1));

        //Admob
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adViewWall);

        // Ads requested from the listed test devices and the emulator are served as test ads.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("B9287CA07173C8AE5EBC11444364ACDF")
                .addTestDevice("0F16C5AE03B834D19AED1F77889DAA6D")
                .addTestDevice("0954B14D8E8D0BEE5EB51A838996C066")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        adView.loadAd(request);

    }

    /**
     * One column per 100 dp of width, truncated; e.g. 1080 px at density 3 is 360 dp, giving 3
     * columns.
     */
    public int calculateNoOfColumns() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int width = 100;
        int noOfColumns = (int) (dpWidth / width);
        return noOfColumns;
    }

    private void initRecycler() {
        // The adapter starts on the display list; later tab changes pass it the current list
        // through refreshItems.
        this.recyclerAdapter = new RecyclerAdapter(this, dataWallsCategory, R.layout.gridviewwalpp);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns()));
        this.recyclerAdapter.setClickListener(itemClickListener);
        this.recyclerView.setAdapter(this.recyclerAdapter);
    }

    private RecyclerAdapter.ItemClickListener itemClickListener = new RecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            checkAd();
            // position indexes the shown, possibly filtered, list. SetWallpaperActivity builds its
            // file name from it.
            String jsondata = new Gson().toJson(dataWallsCategory.get(position));
            startActivity(new Intent(getApplicationContext(), SetWallpaperActivity.class).putExtra("clickedItem", jsondata).putExtra("clickedItemPos", position));
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == goBackWall) {
                finish();
            } else if (v == wallToFont) {
                startActivity(new Intent(getApplicationContext(), FontActivity.class));
                // Finishing here replaces this screen with the font screen instead of stacking
                // them.
                finish();
            }

        }
    };

    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab 0 refills the existing display list in place from the full list.
            if (updateTab && tab.getPosition() == 0) {
                dataWallsCategory.clear();
                dataWallsCategory.addAll(dataWallsAll);
                recyclerAdapter.refreshItems(dataWallsCategory);
            } else if (updateTab) {
                filterByType(tab.getPosition());
                // filterByType replaces the list object, so the adapter has to be handed the new
                // one.
                recyclerAdapter.refreshItems(dataWallsCategory);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Shows an ad on every third call: the first two taps raise times to 1 and 2, the third shows
     * the ad and resets to 0.
     */
    private void checkAd() {
        if (times == 2) {
            adManager.showAd_noDelay();
            times = 0;
        } else {
            times++;
        }
    }

    public void showLoadingDialog() {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.DialogLoading));
        // Cancelable, so the user can dismiss it if the load never returns data.
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Builds a fresh list of items whose type equals the label of the given tab. index always
     * equals the list's size, so each match is appended and the original order is kept.
     */
    void filterByType(int position) {
        int index = 0;
        dataWallsCategory = new ArrayList<>();

        for (int i = 0; i < dataWallsAll.size(); i++) {

            if (dataWallsAll.get(i).type.equals(wallsCategory.get(position))) {
                dataWallsCategory.add(index, dataWallsAll.get(i));
                index++;
            }
        }
    }
}
