/*
 * Hosts the icon browsing screen: a two-tab bar over a ViewPager whose pages come from
 * IconsAdapter, plus header icons that go back or open the font and wallpaper screens. onCreate
 * must add the tabs before building the adapter, because the adapter's page count is read from the
 * tab bar. Two listeners keep the tab bar and the pager in step in both directions.
 */
package ru.tortador.lab.thememanager.activities.icons;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.Adapters.FragmentAdapter.IconsAdapter;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.fonts.FontActivity;
import ru.tortador.lab.thememanager.activities.walls.WallpaperActivityNew;

public class IconsFullActivity extends AppCompatActivity {

    private ImageView goBack, toWall, toFont;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private IconsAdapter adapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity; the font and wallpaper screens are started on top of
            // this one, and only the back arrow finishes it.
            if (v == goBack) {
                finish();
            } else if (v == toFont) {
                startActivity(new Intent(IconsFullActivity.this, FontActivity.class));
            } else if (v == toWall) {
                startActivity(new Intent(IconsFullActivity.this, WallpaperActivityNew.class));
            }
        }
    };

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icons_full);

        goBack = (ImageView) findViewById(R.id.icon_goback);
        toWall = (ImageView) findViewById(R.id.Icon_toWall);
        toFont = (ImageView) findViewById(R.id.Icon_toFont);
        tabLayout = (TabLayout) findViewById(R.id.tabsIcons);
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.colorWhite));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(IconsFullActivity.this, R.color.indicator));
        // Both tabs must exist before the adapter is created, since getTabCount, which is 2 here,
        // becomes its page count.
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.Icons2_DesignCollection)), 0);
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.Icons2_UsualCollection)), 1);

        goBack.setOnClickListener(clickListener);
        toWall.setOnClickListener(clickListener);
        toFont.setOnClickListener(clickListener);

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new IconsAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping pages moves the tab indicator, and the tab listener below moves the pager when a
        // tab is tapped, so either control keeps the other in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        // The tracker is only constructed and never kept.
        new ScreenTracker("IconNewActivity");
    }
}
