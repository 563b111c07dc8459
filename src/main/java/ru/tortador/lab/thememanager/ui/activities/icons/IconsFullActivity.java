/*
 * Hosts the icons section: a one-tab TabLayout over a ViewPager, a back button and an import
 * shortcut to the theme editor. onCreate adds the tab before building IconsPagerAdapter, which
 * takes the tab count, so the pager gets as many pages as there are tabs at that moment. Tabs and
 * pager are linked both ways: TabLayoutOnPageChangeListener moves the tab indicator on a swipe,
 * and tabSelectedListener moves the pager on a tab tap.
 */
package ru.tortador.lab.thememanager.ui.activities.icons;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.adapters.pagers.IconsPagerAdapter;
import ru.tortador.lab.thememanager.ui.activities.editor.ThemesEditor;

public class IconsFullActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private TextView titleView;
    private ImageView iconPreview;
    private ImageView backButton;
    private ImageView importIconView;
    private TextView importTextView;

    private ViewPager viewPager;
    private IconsPagerAdapter pagerAdapter;


    /**
     * Back finishes this activity. The import icon and its text label both start ThemesEditor on
     * top, leaving this activity in the back stack.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                finish();
            } else if (v == importIconView || v == importTextView) {
                Intent intent = new Intent(IconsFullActivity.this, ThemesEditor.class);
                startActivity(intent);
            }
        }
    };
    /**
     * Of the three callbacks, only onTabSelected has a body, and it sets the pager's current page
     * from the tab.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icons_full);

        //tab layout
        backButton = findViewById(R.id.icon_goback);
        titleView = findViewById(R.id.txt_Icon);
        iconPreview = findViewById(R.id.igm_Icon);
        tabLayout = findViewById(R.id.tabsIcons);
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.gray_btn_bg_color));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.red_btn_bg_pressed_color));
        // This call sets gray for normal and red for selected tabs, replacing the color state list
        // set two lines above.
        tabLayout.setTabTextColors(Color.GRAY, Color.RED);
        tabLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
        // Added at index 0 as the only tab, so getTabCount below returns 1.
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.Icons2_DesignCollection)), 0);
        titleView.setText(R.string.icons);

        backButton.setOnClickListener(clickListener);



        //tab bar pager
        viewPager = findViewById(R.id.pager);
        // The count is read once here; a tab added later would not add a page.
        pagerAdapter = new IconsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        importIconView = findViewById(R.id.icons_ImportIcon);
        importTextView = findViewById(R.id.icons_importTxt);

        importIconView.setOnClickListener(clickListener);
        importTextView.setOnClickListener(clickListener);

        // Records this screen under the name "IconNewActivity".
        new ScreenTracker("IconNewActivity");
    }
}
