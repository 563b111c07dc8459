/*
 * Hosts a two-tab pager of wallpaper pages built by WallPagerAdapter. Tabs are added in onCreate
 * before the adapter is created, because the adapter receives the tab count. Two listeners keep
 * tabs and pages in step: swiping moves the tab indicator, and selecting a tab moves the pager.
 */
package ru.tortador.lab.thememanager.activities.walls;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.views.pagers.WallPagerAdapter;

public class WallsActivity extends AppCompatActivity {

    private ImageView backButton;

    /**
     * Reads viewPager only when a tab is selected, so the pager assigned later in onCreate is in
     * place by then; unselect and reselect need no action.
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

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private WallPagerAdapter pagerAdapter;

    private View.OnClickListener backClickListener = v -> {
        if (v == backButton) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walls_second);

        backButton = findViewById(R.id.goBack_Walls);

        backButton.setOnClickListener(backClickListener);

        tabLayout = findViewById(R.id.tabsWalls);
        viewPager = findViewById(R.id.pager);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.gray_btn_bg_color));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.red_btn_bg_pressed_color));
        // This call sets the colors that stay in effect: grey for normal tabs and red for the
        // selected one.
        tabLayout.setTabTextColors(Color.GRAY, Color.RED);
        tabLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));

        // Explicit indices 0 and 1 fix the tab order that the page positions map to.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_themes_cater)), 0);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_themes_featur)), 1);

        // getTabCount is 2 here, so the adapter is sized to the two tabs just added.
        pagerAdapter = new WallPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // TabLayoutOnPageChangeListener updates the selected tab when the user swipes between
        // pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }
}
