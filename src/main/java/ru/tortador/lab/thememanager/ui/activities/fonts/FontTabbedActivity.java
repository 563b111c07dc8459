/*
 * Main font screen with two pager tabs of font collections, shortcuts to the generator and to the
 * local-fonts list, and a text link that installs a built-in default font. Tabs and the ViewPager
 * follow each other both ways: swiping moves the tab through TabLayoutOnPageChangeListener, and
 * selecting a tab moves the pager. The default font is a ThemesGson built in code and handed to
 * FontInstallActivity as JSON in the same "clickedItem" extra the lists use. On Android N and
 * later a device-language warning may appear, after which a system font setting is checked.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.SettingsKeys;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.adapters.pagers.FontTabsPagerAdapter;

public class FontTabbedActivity extends AppCompatActivity {

    //Fragment and tabs
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FontTabsPagerAdapter pagerAdapter;

    //Navigation stuff
    private ImageView backButton;
    private ImageView generatorButton;
    private ImageView localButton;

    //Default font
    private TextView defaultFontText;

    private ThemesGson defaultTheme;

    /**
     * One listener serves all four clickable views and tells them apart by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == backButton) {
                finish();
            } else if(view == generatorButton) {
                openActivity(FontGeneratorActivity.class);
            } else if(view == localButton) {
                openActivity(FontActivityByLang.class);
            } else if(view == defaultFontText) {
                openDefaultFontInstall();
            }
        }
    };

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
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

    /**
     * Starts the given activity with no extras.
     */
    private void openActivity(Class<?> toLaunch) {
        startActivity(new Intent(this, toLaunch));
    }

    private boolean isNougatOrLater() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        } else
            return false;
    }

    private void setupDefaultFont() {
        // These are server-side relative paths; FontInstallActivity prefixes them with
        // ApiConfig.baseUrl.
        String defFontName = "EMUI_DEFAULT.hwt";
        String dFZIP = "THEMES_EMUI/Fonts/000/";

        defaultTheme = new ThemesGson();
        defaultTheme.title = "Default EMUI Font";
        defaultTheme.link = dFZIP + defFontName;
        defaultTheme.screen = dFZIP + "preview_fonts_0.jpg";
        defaultTheme.shot1 = dFZIP + "preview_fonts_0.jpg";
        // Folder "000" is what FontInstallActivity checks to pick the default-font instructions.
        defaultTheme.folder = "000";

        defaultFontText.setVisibility(View.VISIBLE);
        defaultFontText.setClickable(true);
        defaultFontText.setText(getString(R.string.defaultFont));
    }

    private void checkLanguageDialog() {
        if(isNougatOrLater()) {
            // Compares ISO3 language codes only, so any regional variant of English counts;
            // Simplified and Traditional Chinese share the same ISO3 code, so the two Chinese
            // checks always agree.
            boolean UsesEnglish = Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language());
            boolean UsesSimpleChinese = Locale.getDefault().getISO3Language().equals(Locale.SIMPLIFIED_CHINESE.getISO3Language());
            boolean UsesChinese = Locale.getDefault().getISO3Language().equals(Locale.TRADITIONAL_CHINESE.getISO3Language());
            // For other languages the warning appears first and the setting is checked only after
            // the user confirms; for English and Chinese it is checked straight away.
            if(!UsesEnglish && !UsesSimpleChinese && !UsesChinese) {
                try {
                    SweetAlertDialog dialogBuilder = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    dialogBuilder.setTitleText(getString(R.string.fonts5_lang_title));
                    dialogBuilder.setContentText(getString(R.string.fonts5_lang_msg));
                    dialogBuilder.setConfirmText(getString(R.string.dialog_ok));
                    dialogBuilder.setConfirmClickListener(clicked -> {
                        dialogBuilder.dismissWithAnimation();
                        applyFontIfEnabled();
                    });
                    dialogBuilder.setConfirmText(getString(R.string.dialog_ok));
                    dialogBuilder.show();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                applyFontIfEnabled();
            }
        }
    }

    private void applyFontIfEnabled() {
        String setting = getFontSetting();
        // The dialog appears only when the setting reads exactly "true"; a missing key returns
        // null and nothing is shown.
        if (setting != null && setting.equals("true"))
            DialogManager.showFontsNotEnabled(this);
    }

    private void openDefaultFontInstall() {
        Gson gson = new Gson();
        // The same handoff the list screens use: JSON in "clickedItem" plus KEY "FONT".
        String itemGson = gson.toJson(defaultTheme);
        startActivity(new Intent(getApplicationContext(), FontInstallActivity.class)
                .putExtra("clickedItem", itemGson)
                .putExtra("KEY", "FONT"));
    }

    public String getFontSetting() {
        return Settings.System.getString(getContentResolver(), SettingsKeys.FONT_SETTING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_tabbed);

        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //Navigation assigning
        backButton = (ImageView) findViewById(R.id.img_gobackFont);
        generatorButton = (ImageView) findViewById(R.id.igm_toGenerator);
        localButton = (ImageView) findViewById(R.id.igm_fontLocal);
        defaultFontText = (TextView) findViewById(R.id.txt_default_font);
        viewPager = (ViewPager) findViewById(R.id.fragmentFontsContainer);
        tabLayout = (TabLayout) findViewById(R.id.tabsFonts);

        backButton.setOnClickListener(clickListener);
        generatorButton.setOnClickListener(clickListener);
        localButton.setOnClickListener(clickListener);
        defaultFontText.setOnClickListener(clickListener);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.gray_btn_bg_color));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        // Overrides the colour state list set just above, so tab text ends up gray, with red for
        // the selected tab.
        tabLayout.setTabTextColors(Color.GRAY, Color.RED);
        tabLayout.setBackgroundColor(Color.WHITE);

        //Assigning fonts tabs
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_fonts_coll) + " 1"), 0);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_fonts_coll) + " 2"), 1);

        setupDefaultFont();

        viewPager = (ViewPager) findViewById(R.id.fragmentFontsContainer);
        pagerAdapter = new FontTabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab indicator in step when the user swipes the pager; the tab listener added
        // next covers the other direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        //Show language dialog
        checkLanguageDialog();

        new ScreenTracker("FontActivity");
    }
}
