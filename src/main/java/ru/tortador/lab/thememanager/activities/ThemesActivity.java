/*
 * Shows the theme catalogue as tabbed pages and links to the font, wallpaper and icon screens.
 * onCreate first reads a JSON list of ThemesGson objects from the launching intent and filters it
 * in place for the device's API level. It then builds the tabs and hands that list, the tab count
 * and the API flag to ThemesSelectionAdapter, which backs the ViewPager. Tab and pager selection
 * are wired both ways, and tabPos records the current page so that Back returns to the first tab
 * before leaving the screen.
 */
package ru.tortador.lab.thememanager.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Adapters.FragmentAdapter.ThemesSelectionAdapter;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.fonts.FontTabbedActivity;
import ru.tortador.lab.thememanager.activities.icons.IconsFullActivity;
import ru.tortador.lab.thememanager.activities.walls.WallpaperActivityNew;

public class ThemesActivity extends AppCompatActivity {

    /**
     * Index of the selected tab, written only in onTabSelected. Swipes also reach it, because the
     * pager's TabLayoutOnPageChangeListener selects the matching tab. onBackPressed reads it.
     */
    private int tabPos;

    private ImageView toFonts;
    private ImageView toWalls;
    private ImageView toIcons;

    private TabLayout tabLayout;

    //Viewpager adapter
    private ViewPager viewPager;
    private ThemesSelectionAdapter adapter;

    //data holder
    private List<ThemesGson> themesGsonList;

    /**
     * Tells the three header icons apart by object identity, so the fields must hold the same
     * views that got this listener in onCreate.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == toFonts){
                startActivityTo(FontTabbedActivity.class);
            } else if (v == toWalls){
                startActivityTo(WallpaperActivityNew.class);
            } else if (v == toIcons){
                startActivityTo(IconsFullActivity.class);
            }
        }
    };

    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Moves the pager to the tapped tab; the tab index is used directly as the page index.
            viewPager.setCurrentItem(tab.getPosition());
            tabPos = tab.getPosition();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate always runs before onResume, so the adapter already exists here; each return to
        // this screen asks it to refresh its pages.
        adapter.updateData();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themes_activity);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Must run before the adapter is built, because the adapter receives the already filtered
        // themesGsonList.
        getData();

        toFonts = (ImageView)findViewById(R.id.include_font);
        toWalls = (ImageView)findViewById(R.id.include_wall);
        toIcons = (ImageView)findViewById(R.id.include_sett);

        tabLayout = (TabLayout) findViewById(R.id.tabsThemes);

        toFonts.setOnClickListener(onClickListener);
        toWalls.setOnClickListener(onClickListener);
        toIcons.setOnClickListener(onClickListener);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.gray_btn_bg_color));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.red_btn_bg_pressed_color));
        tabLayout.setTabTextColors(Color.GRAY, Color.RED);
        tabLayout.setBackgroundColor(Color.WHITE);

        // API 24 and above get four tabs with an extra "pro" tab at index 1, and the other tabs
        // move one place right; older devices get three.
        if(isEMUI5()){
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_themes_all)), 0);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_themes_pro)), 1);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_themes_new)), 2);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.icons)), 3);
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_themes_all)), 0);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_themes_new)), 1);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.icons)), 2);
        }

        viewPager = (ViewPager) findViewById(R.id.fragmentThemesContainer);

        // The tab count and the same API flag are passed on, so the adapter's page set must match
        // the tabs added above.
        adapter = new ThemesSelectionAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), themesGsonList, isEMUI5());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        // Keeps every page alive while the user switches tabs, so pages are not rebuilt.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
        new ScreenTracker("MainActivity");
    }

    /**
     * True on API 24 (N) and above; drives both the tab set and the adapter.
     */
    private boolean isEMUI5(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private void getData(){
        // Expects the launching intent to carry the theme list as JSON under "MyObjectAsString";
        // filterData calls size() on the parsed list.
        String json = getIntent().getStringExtra("MyObjectAsString");
        TypeToken<List<ThemesGson>> token = new TypeToken<List<ThemesGson>>() {};
        themesGsonList = new Gson().fromJson(json, token.getType());
        filterData(getAndroidVer(), themesGsonList);
    }

    /**
     * Keeps only the themes whose type fits the level from getAndroidVer, in their original order,
     * and then replaces the contents of themesGsonList in place. Level 0 would leave the list
     * untouched. For example, types [EMUI5, EMUI4Only, EMUI3] at level 2 (API 23) become
     * [EMUI4Only, EMUI3].
     */
    private void filterData(int pos, List<ThemesGson> toFilter){
        List<ThemesGson> temp = new ArrayList<>();
        int index = 0;
        if(pos != 0){
            if(pos == 1){
                for(int i = 0; i < toFilter.size(); i++){
                    if(toFilter.get(i).type.equals("EMUI5") || toFilter.get(i).type.equals("EMUI4") || toFilter.get(i).type.equals("EMUI3") ){
                        temp.add(index, toFilter.get(i));
                        index++;
                    }
                }
            } else if (pos == 2){
                for(int i = 0; i < toFilter.size(); i++){
                    if(toFilter.get(i).type.equals("EMUI4")|| toFilter.get(i).type.equals("EMUI4Only") || toFilter.get(i).type.equals("EMUI3")){
                        temp.add(index, toFilter.get(i));
                        index++;
                    }
                }
            } else if (pos == 3){
                for(int i = 0; i < toFilter.size(); i++){
                    if(toFilter.get(i).type.equals("EMUI3") || toFilter.get(i).type.equals("EMUI3Only")){
                        temp.add(index, toFilter.get(i));
                        index++;
                    }
                }
            }
            themesGsonList.clear();
            themesGsonList.addAll(temp);
        }
    }

    /**
     * Maps the SDK level to 1 for API 24+, 2 for API 23, and 3 below 23. The three branches cover
     * every value, so the result is never 0.
     */
    private int getAndroidVer(){
        int sdk = Build.VERSION.SDK_INT;
        int emuiLevel = 0;
        if (sdk >= Build.VERSION_CODES.N) {
            emuiLevel=1;
        } else  if (sdk == Build.VERSION_CODES.M) {
            emuiLevel=2;
        } else  if (sdk < Build.VERSION_CODES.M) {
            emuiLevel=3;
        }
        return emuiLevel;
    }

    private void startActivityTo(Class<?> cls){
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // On any tab other than the first, Back selects tab 0; onTabSelected then resets tabPos,
        // so a second Back closes the activity.
        if(tabPos != 0){
            TabLayout.Tab t = tabLayout.getTabAt(0);

            if(t != null) t.select();
            else super.onBackPressed();
        } else { super.onBackPressed(); }
    }
}
