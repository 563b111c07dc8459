/*
 * Hosts wallpaper browsing as three tabs above a ViewPager whose pages come from WallPagerAdapter.
 * Tabs and pages are kept in step both ways: swiping updates the selected tab through
 * TabLayoutOnPageChangeListener, and selecting a tab moves the pager through tabListener. The
 * screen opens on the second tab.
 */
package ru.tortador.lab.thememanager.ui.activities.walls;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.views.pagers.WallPagerAdapter;

public class WallsActivity extends AppCompatActivity {

    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private WallPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walls_second);

        backButton = findViewById(R.id.goBack_Walls);
        backButton.setOnClickListener(backClickListener);

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.gray_btn_bg_color));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.red_btn_bg_pressed_color));

        tabLayout.setTabTextColors(Color.GRAY, Color.RED);
        // Tabs are inserted at explicit indices 0–2, and a tab's position is used directly as the
        // page index, so this order must match the adapter's pages.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_wall_by_device), 0);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_themes_featur)), 1);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_themes_cater)), 2);

        //Adding adapter to pager
        pagerAdapter = new WallPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count keeps all three pages alive instead of recreating them on
        // swipe.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(tabListener);

        // tabListener is registered first, so this selection also moves the pager to page 1. Index
        // 1 exists because three tabs were added above.
        tabLayout.getTabAt(1).select();

        new ScreenTracker("WallpaperActivity");
    }

    /**
     * Only selection is handled; unselect and reselect do nothing.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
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

    private View.OnClickListener backClickListener = view -> {
        if (view == backButton) {
            finish();
        }
    };

}
