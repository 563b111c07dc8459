/*
 * Font catalogue screen with four tabs paged in a ViewPager. onCreate builds the tabs and a
 * FontsSelectionAdapter and then starts two independent loads: the default font through
 * DownDefaultFontTask and the font list through ThemeLoader. When the list arrives,
 * initTabFragments gives it to the adapter and attaches the adapter to the pager, and the search
 * box is revealed. Search text is routed to the fragment of the current tab. Tab clicks move the
 * pager and swipes move the tab indicator, while the default-font label opens FontInstallActivity
 * with that font as JSON.
 */
package ru.tortador.lab.thememanager.activities.fonts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

import ru.tortador.lab.thememanager.Adapters.FragmentAdapter.FontsSelectionAdapter;
import ru.tortador.lab.thememanager.Asyn.DownDefaultFontTask;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Fragments.Fonts.FontsFragment;
import ru.tortador.lab.thememanager.Fragments.Fonts.FontsOldFragment;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.Managers.callbacks.ThemeLoadCallback;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.activities.fonts.FontGeneratorActivity;

public class FontTabbedActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FontsSelectionAdapter adapter;
    private EditText search;
    private ImageView goBack, toGenFont, toLocalFonts, clearSearch;
    private TextView defaultFont;

    private SweetAlertDialog pDialog;

    private List<ThemesGson> fontsList;

    private ThemesGson defaultFontData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_tabbed);

        // Pan mode moves the window instead of resizing it when the keyboard opens for the search
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        goBack = (ImageView) findViewById(R.id.img_gobackFont);
        toGenFont = (ImageView) findViewById(R.id.igm_toGenerator);
        toLocalFonts = (ImageView) findViewById(R.id.igm_fontLocal);
        clearSearch = (ImageView) findViewById(R.id.img_resetSerrchFont);
        defaultFont = (TextView) findViewById(R.id.txt_default_font);
        search = (EditText) findViewById(R.id.search_font);
        // Hidden until the font list is loaded, so typing cannot trigger a search before the pager
        // has content.
        search.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.fragmentFontsContainer);
        tabLayout = (TabLayout) findViewById(R.id.tabsFonts);

        goBack.setOnClickListener(onClickListener);
        toGenFont.setOnClickListener(onClickListener);
        toLocalFonts.setOnClickListener(onClickListener);
        clearSearch.setOnClickListener(onClickListener);
        defaultFont.setOnClickListener(onClickListener);
        search.addTextChangedListener(textWatcher);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.gray_btn_bg_color));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.black));
        // This call replaces the color list set two lines above, giving gray text for unselected
        // tabs and red for the selected one.
        tabLayout.setTabTextColors(Color.GRAY, Color.RED);
        tabLayout.setBackgroundColor(Color.WHITE);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_fonts_all)), 0);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_fonts_bold)), 1);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_fonts_hand)), 2);
        // Index 3 is the old-fonts page; search and its fragment casts depend on this tab order.
        tabLayout.addTab(tabLayout.newTab().setText("Old Fonts"), 3);

        // The adapter gets the tab count (4) now but is attached to the pager only in
        // initTabFragments, after setData.
        adapter = new FontsSelectionAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        // Syncing is two-way: this listener moves the tab indicator on swipes, and
        // onTabSelectedListener moves the pager on tab clicks.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        getData();

        String[] text = {"\"Bold\" Fonts", "\"Italic\" Fonts", "\"Thin\" Fonts", "\"ExtraBold\" Fonts", "\"Light\" Fonts"};

        // One of the five hint texts is picked at random each time the screen is created.
        int rnd = new Random().nextInt(text.length);
        search.setHint(text[rnd]);

        new ScreenTracker("FontActivity");
    }

    private boolean isEMUI5() {
        // True for any device at API 24 or higher; no other property is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }

    public void getData() {
        // The two loads are independent and either may finish first; each one updates only its own
        // views.
        getDefaultFontData();
        getJsListData();
    }

    private void getJsListData() {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.DialogLoading));
        pDialog.setCancelable(true);
        pDialog.show();

        ThemeLoader loader = ThemeLoader.create(false, false, false, false);
        loader.setFileName("Font-Data-2.json");
        loader.setListener(communication);
        loader.start();
    }

    private void getDefaultFontData() {
        new DownDefaultFontTask(new DownDefaultFontTask.AsyncResponse(){
            @Override
            public void processFinish(ThemesGson output){
                // The font is stored first, and only then is the label made visible and clickable.
                defaultFontData = output;
                defaultFont.setVisibility(View.VISIBLE);
                defaultFont.setClickable(true);
                defaultFont.setText(getString(R.string.defaultFont));
            }
        }).execute(RunnableManager.getCurrentServer() + "THEMES_EMUI/Production/DFont-Obj.json");
    }

    private ThemeLoadCallback communication = new ThemeLoadCallback() {
        @Override
        public void onThemesLoaded(List<ThemesGson> data, List<String> categories) {
            pDialog.dismissWithAnimation();
            fontsList = data;
            initTabFragments();
            search.setVisibility(View.VISIBLE);
        }

        @Override
        public void showError(String err) {
            pDialog.dismissWithAnimation();
            DialogManager.showOnFailDownloadDialog(FontTabbedActivity.this, getString(R.string.error_splash) + " " + err);
        }

        @Override
        public void showStatus(String msg) {
        }
    };

    private void initTabFragments(){
        // setData runs before setAdapter, so pages created when the adapter is attached already
        // have the list.
        adapter.setData(fontsList);
        try {
            viewPager.setAdapter(adapter);
            // One second after attaching, on API 24 and above, the fonts-not-enabled dialog is
            // shown when the system setting "hw_hide_font_style" equals "true"; null or any other
            // value shows nothing.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (isEMUI5()){
                        String value = getSystemHWValue();
                        if (value != null && value.equals("true")) {
                            DialogManager.showFontsNotEnabled(FontTabbedActivity.this);
                        }
                    }
                }
            }, 1000);
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == goBack) {
                finish();
            } else if (v == toGenFont) {
                startActivityTo(FontGeneratorActivity.class);
            } else if (v == toLocalFonts) {
                startActivityTo(FontActivityByLang.class);
            } else if (v == clearSearch) {
                // Clearing the field fires the text watcher, so an empty query is sent to the
                // current page.
                search.setText("");
            } else if (v == defaultFont){
                startActivityToDefFont();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text change runs a search immediately, with no delay or batching.
            search(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void search(String txt) {
        try {
            // On the old-fonts tab the query goes to that page; from any other tab, tab 0 is
            // selected first (which moves the pager through onTabSelectedListener) and the
            // all-fonts page is searched.
            if (tabLayout.getSelectedTabPosition() == 3) {
                // instantiateItem is used to reach the page's fragment; the casts assume page 3 is
                // a FontsOldFragment and page 0 a FontsFragment.
                FontsOldFragment fragment = (FontsOldFragment) viewPager.getAdapter().instantiateItem(viewPager, 3);
                fragment.searchIt(txt);
            } else {
                tabLayout.getTabAt(0).select();
                FontsFragment fragment = (FontsFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
                fragment.searchIt(txt);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private void startActivityToDefFont(){
        // Same extras as an item tap in FontActivityByLang: the font as JSON under "clickedItem"
        // and "KEY" set to "FONT".
        String jsondata = new Gson().toJson(defaultFontData);
        startActivity(new Intent(getApplicationContext(), FontInstallActivity.class).putExtra("clickedItem", jsondata).putExtra("KEY", "FONT"));
    }

    private void startActivityTo(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    public String getSystemHWValue(){
        // Settings.System.getString returns null when the key is absent, and the caller shows no
        // dialog in that case.
        return Settings.System.getString(getContentResolver(), "hw_hide_font_style");
    }
}
