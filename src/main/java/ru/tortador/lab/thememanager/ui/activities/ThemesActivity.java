/*
 * Hosts the main themes screen: a tab bar with paged theme fragments, a horizontal shortcut row,
 * and a navigation drawer for sign-in and profile, sharing, the editor, default-font install, the
 * premium dialog, night mode and a data saver switch. onCreate applies the stored night mode
 * before inflating, builds three or four tabs depending on the pro-tab setting, links tab bar and
 * pager both ways, then sets up the drawer. Between onStart and onStop the activity listens to
 * billing property changes, which reveal the night mode item, and to connection quality, which can
 * switch the data saver on. Sign-in results come back through onActivityResult.
 */
package ru.tortador.lab.thememanager.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.StorageManager;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.Managers.billing.BillingManager;
import ru.tortador.lab.thememanager.Managers.billing.ConnectionMonitor;
import ru.tortador.lab.thememanager.Managers.preferences.AuthManager;
import ru.tortador.lab.thememanager.Managers.preferences.DataSaverPrefs;
import ru.tortador.lab.thememanager.Managers.preferences.NightModePrefs;
import ru.tortador.lab.thememanager.Managers.preferences.RatingPrefs;
import ru.tortador.lab.thememanager.Network.RESTQuick;
import ru.tortador.lab.thememanager.Network.RequestUrls;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.community.FeedBackActivity;
import ru.tortador.lab.thememanager.view.adapters.TopMenuAdapter;
import ru.tortador.lab.thememanager.view.pagers.ThemesPagerAdapter;
import ru.tortador.lab.thememanager.ui.ProDialog;
import ru.tortador.lab.thememanager.ui.activities.community.ProfileActivity;
import ru.tortador.lab.thememanager.ui.activities.community.ShareThemeActivity;
import ru.tortador.lab.thememanager.ui.activities.editor.ThemesEditor;
import ru.tortador.lab.thememanager.ui.activities.emojis.EmojiesActivity;
import ru.tortador.lab.thememanager.ui.activities.fonts.FontInstallActivity;
import ru.tortador.lab.thememanager.ui.activities.fonts.FontsDataActivity;
import ru.tortador.lab.thememanager.ui.activities.icons.IconsFullActivity;
import ru.tortador.lab.thememanager.ui.activities.walls.WallsActivity;

public class ThemesActivity extends AppCompatActivity implements PropertyChangeListener {

    private DrawerLayout drawerLayout;
    private ConnectionMonitor connectionMonitor;
    private BillingManager billingManager;
    private List<TopMenuAdapter.TopMenuItem> menuItems;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Position of the last selected tab, updated by tabListener; onBackPressed uses it to return
     * to the first tab before leaving. Starts at 0.
     */
    private int currentTab;
    /**
     * Null until setupNavigationDrawer runs; the connection listener skips its work while it is
     * null.
     */
    private Switch dataSaverSwitch;
    private String logTag = "ThemesActivity";
    /**
     * Request code passed with the sign-in intent and matched in onActivityResult.
     */
    private int signInRequestCode = 123;
    /**
     * Tab positions used by selectPersonalTab and selectDefaultTab; onCreate overwrites them to
     * match the tab set actually built.
     */
    private int personalTabIndex = 0;
    private int allThemesTabIndex = 0;
    private TopMenuAdapter topMenuAdapter;
    /**
     * Night mode drawer entry; disabled just before recreate, and made visible when billing
     * reports a property changing to true.
     */
    private MenuItem nightModeItem;

    // Switches the data saver on when the connection quality drops to poor
    private ConnectionClassManager.ConnectionClassStateChangeListener connectionListener = (quality -> {
        Log.i("ConnectionQuality", "Connection is " + String.valueOf(quality));
        try {
            // Quality callbacks are not assumed to arrive on the main thread, so switch and
            // preference updates are posted with runOnUiThread.
            runOnUiThread(() -> {
                try {

                    // POOR forces the data saver on. For any other quality the switch is only
                    // touched while the stored preference is already off, so a saver that is on
                    // stays on. setChecked also fires the switch listener from
                    // setupNavigationDrawer, which writes the same preference again.
                    if (ConnectionQuality.POOR.compareTo(quality) == 0) {
                        if (dataSaverSwitch != null) {
                            Log.i("ConnectionQuality", "Poor connection is detected, switch on the Data Save: r" + String.valueOf(quality));
                            dataSaverSwitch.setChecked(true);
                            DataSaverPrefs.setEnabled(this, true);
                        }
                    } else {
                        if (dataSaverSwitch != null) {
                            if (!DataSaverPrefs.isEnabled(this)) {
                                Log.i("ConnectionQuality", String.valueOf(quality) + " connection is detected, Data Saver is off");
                                dataSaverSwitch.setChecked(false);
                                DataSaverPrefs.setEnabled(this, false);
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.i("ConnectionQuality", "There was en error, setting Data Saver, Error: " + e.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            Log.i("ConnectionQuality", "There was en error, running on UI Thread, Error: " + e.getLocalizedMessage());
        }
    });

    /**
     * Each drawer id is tested by its own if rather than else-if. Returning false tells
     * NavigationView not to show the tapped entry as selected.
     */
    private NavigationView.OnNavigationItemSelectedListener navigationListener = (item -> {
        int id = item.getItemId();


        if (id == R.id.nav_googleplus) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/themes"));
            startActivity(intent);
            drawerLayout.closeDrawers();
        }
        if (id == R.id.nav_themes_app) {
            openThemeManager();
            drawerLayout.closeDrawers();
        }
        if (id == R.id.nav_profile) {
            // Signed-in users go straight to the profile; otherwise the sign-in flow starts and
            // its result is handled in onActivityResult under signInRequestCode.
            if (AuthManager.isSignedIn()) {
                Log.d(logTag, "Already signed in");
                startActivity(new Intent(this, ProfileActivity.class));
            } else {
                Log.d(logTag, "Not signed in");
                startActivityForResult(AuthManager.getSignInIntent(), signInRequestCode);
            }
            drawerLayout.closeDrawers();
        }
        if (id == R.id.nav_share_themes) {
            startActivity(new Intent(this, ShareThemeActivity.class));
            drawerLayout.closeDrawers();
        }
        if (id == R.id.themes_editor) {
            startActivity(new Intent(this, ThemesEditor.class));
            drawerLayout.closeDrawers();
        }
        if (id == R.id.defaul_font) {
            drawerLayout.closeDrawers();
            // Describes the bundled default font as a ThemesGson, serialises it with Gson and
            // hands it to FontInstallActivity as the clickedItem extra, with KEY set to FONT.
            ThemesGson themesGson = new ThemesGson();
            themesGson.title = "Default EMUI Font";
            themesGson.link = "THEMES_EMUI/Fonts/000/" + "EMUI_DEFAULT.hwt";
            themesGson.screen = "THEMES_EMUI/Fonts/000/" + "preview_fonts_0.jpg";
            themesGson.shot1 = "THEMES_EMUI/Fonts/000/" + "preview_fonts_0.jpg";
            themesGson.folder = "000";
            String json = new Gson().toJson(themesGson);
            Intent intent = new Intent(getApplicationContext(), FontInstallActivity.class);
            intent.putExtra("clickedItem", json);
            intent.putExtra("KEY", "FONT");
            startActivity(intent);
        }
        if (id == R.id.pro) {
            drawerLayout.closeDrawers();
            new ProDialog(this).show();
        }
        if (id == R.id.nightModeToggle) {
            // Non-premium users get the pro dialog instead. For premium users the mode flips
            // between YES and NO and the choice is saved, which onCreate reads back after
            // recreate; any other mode is left as it is, but the activity is still recreated.
            // Disabling the item first stops a second tap from toggling again before recreation.
            if (!BillingManager.getInstance().isPremium()) {
                new ProDialog(this).show();
            } else {
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    NightModePrefs.setEnabled(this, false);

                } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    NightModePrefs.setEnabled(this, true);

                }
                nightModeItem.setEnabled(false);
                recreate();
            }
        }
        if (id == R.id.dataSaveMode) {
            DialogManager.showDataSaverInfo(this);
        }
        return false;
    });

    /**
     * Keeps pager, currentTab and tab colours in step with the tab bar; pager swipes select tabs
     * through the page listener and so land here too.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
            currentTab = tab.getPosition();
            View container = tab.getCustomView();
            setTabHighlight(container, true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View container = tab.getCustomView();
            setTabHighlight(container, false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            View container = tab.getCustomView();
            setTabHighlight(container, true);
        }
    };

    /**
     * Colours a tab's label and icon red when highlighted and textColorPrimary otherwise.
     * LightingColorFilter with the same colour as multiplier and addend tints the icon toward that
     * colour. A tab without a custom view passes null and is left unchanged.
     */
    private void setTabHighlight(View container, boolean highlighted) {
        int color = highlighted ? Color.RED : getResources().getColor(R.color.textColorPrimary);
        if (container != null) {
            ((TextView) container.findViewById(R.id.item_tab_txt)).setTextColor(color);
            ((ImageView) container.findViewById(R.id.item_tab_icon)).setColorFilter(new LightingColorFilter(color, color));
        }
    }


    private void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    private void showMessage(String message) {
        Snackbar.make(findViewById(R.id.content_frame), message, Snackbar.LENGTH_SHORT).show();
    }

    // Opens the system theme manager, falling back to its launch intent
    private void openThemeManager() {
        Intent intent = new Intent();
        intent.setClassName(Constants.huaweiThemesID, Constants.huaweiThemesActivityID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch intent is looked up before either attempt; it is null when the package is not
        // installed, and any exception from the second attempt leads to the failure dialog.
        Intent intent2 = getPackageManager().getLaunchIntentForPackage(Constants.huaweiThemesID);
        try {
            startActivity(intent);
        } catch (Exception e) {
            try {
                startActivity(intent2);
            } catch (Exception e2) {
                DialogManager.showOnFailOpenHuaweiManagerDialog(this);
            }
        }
    }

    static {
        // Set in a static initializer so it is in effect before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Shows the rating sheet only when RatingPrefs allows it. Tapping rate opens feedback,
     * dismisses the sheet and marks the app rated. Every dismissal goes through the dismiss
     * listener and is recorded, whether it comes from the dismiss button, a tap outside or the
     * rate button.
     */
    private void showRatingDialog() {
        if (RatingPrefs.shouldShow(this)) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            View sheetView = getLayoutInflater().inflate(R.layout.rating_bottom_dialog, null);
            Button yesRatingButton = (Button) sheetView.findViewById(R.id.showRatingPage);
            TextView dismissButton = (TextView) sheetView.findViewById(R.id.ratingDialogDismiss);
            yesRatingButton.setOnClickListener(v -> {
                openActivity(FeedBackActivity.class);
                bottomSheetDialog.dismiss();
                RatingPrefs.setRated(this, true);
            });
            dismissButton.setOnClickListener(v -> bottomSheetDialog.dismiss());
            bottomSheetDialog.setOnDismissListener(dialog -> RatingPrefs.recordDismiss(this));
            bottomSheetDialog.setContentView(sheetView);
            bottomSheetDialog.show();
        }
    }

    /**
     * Must run after setContentView, as it assigns drawerLayout and dataSaverSwitch, which the
     * drawer and connection listeners use. The night mode entry shows the action that a tap would
     * perform: in night mode it offers day mode, and the reverse.
     */
    public void setupNavigationDrawer() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        TextView versionTextView = ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_email));
        versionTextView.setText(getString(R.string.app_name));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView.setNavigationItemSelectedListener(this.navigationListener);

        nightModeItem = navigationView.getMenu().findItem(R.id.nightModeToggle);
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            nightModeItem.setIcon(R.drawable.ic_night_mode_off);
            nightModeItem.setTitle(R.string.day_mode );
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            nightModeItem.setIcon(R.drawable.ic_night_mode_on);
            nightModeItem.setTitle(R.string.night_mode );
        }
        nightModeItem.setEnabled(true);
        MenuItem dataSaverItem = navigationView.getMenu().findItem(R.id.dataSaveMode);
        dataSaverItem.setActionView(R.layout.data_saver_action_view);
        dataSaverSwitch = (Switch) dataSaverItem.getActionView().findViewById(R.id.dataSaveMode_On_Off);
        dataSaverItem.setTitle(getString(R.string.menu_data_saver));
        // The switch takes its state from the preference before its listener is attached, so this
        // initial setChecked does not write the preference back.
        if (DataSaverPrefs.isEnabled(this)) {
            dataSaverSwitch.setChecked(true);
        } else {
            dataSaverSwitch.setChecked(false);
        }

        // From here on every change to the switch, whether by the user or by the connection
        // listener, is saved to DataSaverPrefs.
        dataSaverSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> DataSaverPrefs.setEnabled(this, isChecked));
    }

    public void selectPersonalTab() {
        try {
            // Exceptions are swallowed, so a null tab from getTabAt or an unset tabLayout leaves
            // the selection unchanged.
            tabLayout.getTabAt(this.personalTabIndex).select();
        } catch (Exception ignored) {
        }
    }

    public void selectDefaultTab() {
        try {
            tabLayout.getTabAt(this.allThemesTabIndex).select();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request is handled. On success the profile opens and a RESTQuick is
        // created with a URL built from the signed-in user's id. On failure a null response means
        // the flow was cancelled, and otherwise the error code picks the message.
        if (requestCode == signInRequestCode) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, ProfileActivity.class));
                new RESTQuick(getApplication(), RequestUrls.createUrl(FirebaseAuth.getInstance().getCurrentUser().getUid()));
            } else {
                if (response == null) {
                    showMessage("Sign in cancelled");
                } else {
                    // 10: no network
                    if (response.getErrorCode() == 10) {
                        showMessage("No internet connection");
                        return;
                    }
                    // 20: unknown error
                    if (response.getErrorCode() == 20) {
                        showMessage("Unknown Error");
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any tab other than the first returns to the first tab. The activity closes
        // only on the first tab, or when that tab cannot be found.
        if (currentTab != 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Night mode is set before setTheme and setContentView so that the first inflation already
        // uses the stored mode.
        if (NightModePrefs.isEnabled(this)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        setTheme(R.style.AppTheme);

        setContentView(R.layout.themes_drawer_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        tabLayout = (TabLayout) findViewById(R.id.tabsThemes);
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.gray_btn_bg_color));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.red_btn_bg_pressed_color));
        tabLayout.setTabTextColors(Color.GRAY, Color.RED);
        String[] tabTitles;
        Integer[] iconsIds;
        // With the pro tab the order is home, pro, newest, categories; without it, home, newest,
        // categories. personalTabIndex therefore points at the newest tab in both layouts. Titles
        // and icon ids must have the same length, since the loop indexes both arrays.
        if (StorageManager.getInstance().isProTabEnabled()) {
            tabTitles = new String[]{getString(R.string.tab_themes_home), getString(R.string.tab_themes_pro), getString(R.string.tab_themes_all_newest), getString(R.string.tab_themes_cater)};
            iconsIds = new Integer[]{R.drawable.ic_home_black_24dp, R.drawable.ic_folder_special_black_24dp, R.drawable.ic_folder_black_24dp, R.drawable.ic_assistant_black_24dp};
            personalTabIndex = 2;
            allThemesTabIndex = 0;
        } else {
            tabTitles = new String[]{getString(R.string.tab_themes_home), getString(R.string.tab_themes_all_newest), getString(R.string.tab_themes_cater)};
            iconsIds = new Integer[]{R.drawable.ic_home_black_24dp, R.drawable.ic_folder_black_24dp, R.drawable.ic_assistant_black_24dp};
            personalTabIndex = 1;
            allThemesTabIndex = 0;
        }

        for (int i = 0; i < tabTitles.length; i++) {
            View tabItem = getLayoutInflater().inflate(R.layout.item_tab, null, false);
            ((TextView) tabItem.findViewById(R.id.item_tab_txt)).setText(tabTitles[i]);
            ((ImageView) tabItem.findViewById(R.id.item_tab_icon)).setImageResource(iconsIds[i]);
            // Each tab gets a custom view so setTabHighlight can recolour it; all start
            // unhighlighted until a tab is selected.
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItem), i);
            setTabHighlight(tabItem, false);
        }

        viewPager = (ViewPager) findViewById(R.id.fragmentThemesContainer);
        // The page count comes from the tab count. An offscreen limit equal to that count keeps
        // every page in memory, so switching tabs does not rebuild a fragment.
        ThemesPagerAdapter pagerAdapter = new ThemesPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(tabListener);
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
        // The default tab is selected after tabListener is attached so that it gets highlighted;
        // if it is already selected, onTabReselected highlights it instead.
        selectDefaultTab();
        setupNavigationDrawer();
        Log.d("Refreshed token:(A)", "" + FirebaseInstanceId.getInstance().getToken());
        // Subscribes to a messaging topic built from the stored version string.
        FirebaseMessaging.getInstance().subscribeToTopic("EMUI_" + StorageManager.getInstance().getEmuiVersion());
        menuItems = new ArrayList<>();
        menuItems.add(new TopMenuAdapter.TopMenuItem(getString(R.string.menu), R.drawable.ic_menu_black_48px, TopMenuAdapter.TopMenuItem.MENU));
        menuItems.add(new TopMenuAdapter.TopMenuItem(getString(R.string.font), R.drawable.font_icon, FontsDataActivity.class));
        menuItems.add(new TopMenuAdapter.TopMenuItem(getString(R.string.wallpaper), R.drawable.wall_icon, WallsActivity.class));
        menuItems.add(new TopMenuAdapter.TopMenuItem(getString(R.string.icons), R.drawable.icons_icon, IconsFullActivity.class));
        menuItems.add(new TopMenuAdapter.TopMenuItem(getString(R.string.emoji), R.drawable.emoji_icon, EmojiesActivity.class));
        menuItems.add(new TopMenuAdapter.TopMenuItem(getString(R.string.editor), R.drawable.font_generator_icon, ThemesEditor.class));
        menuItems.add(new TopMenuAdapter.TopMenuItem(getString(R.string.main_pro), R.drawable.ic_star_gold_24px, TopMenuAdapter.TopMenuItem.PRO));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_maintop);
        topMenuAdapter = new TopMenuAdapter(this, this.menuItems, R.layout.grid_topmain);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(topMenuAdapter);
        // Dispatches on the item type: ACTIVITY opens the item's target class, MENU opens the
        // drawer and PRO shows the premium dialog.
        topMenuAdapter.setOnItemClickListener(position -> {
            TopMenuAdapter.TopMenuItem item = menuItems.get(position);
            int type = item.getType();
            if (type == TopMenuAdapter.TopMenuItem.ACTIVITY) {
                openActivity(item.getTarget());
            } else if (type == TopMenuAdapter.TopMenuItem.MENU) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else if (type == TopMenuAdapter.TopMenuItem.PRO) {
                new ProDialog(this).show();
            }
        });
        billingManager = BillingManager.getInstance();
        connectionMonitor = new ConnectionMonitor(this, null);
        showRatingDialog();
        new ScreenTracker("MainActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removals in onStop, so property changes and connection quality arrive
        // only while started.
        billingManager.addPropertyChangeListener(this);
        // Listeners added here are removed in onStop, so billing and connection callbacks arrive
        // only while the activity is started.
        ConnectionClassManager.getInstance().register(connectionListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (connectionMonitor != null) {
            connectionMonitor.disconnect();
        }
        billingManager.removePropertyChangeListener(this);
        ConnectionClassManager.getInstance().remove(connectionListener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        Log.i("BillingFeatures", "Changed property: " + event.getPropertyName() + " [old -> " + event.getOldValue() + "] | [new -> " + event.getNewValue() + "]");
        // Any property changing to Boolean.TRUE reveals the night mode item; nothing here hides it
        // again.
        if (event.getNewValue() != null && event.getNewValue().equals(Boolean.TRUE)) {
            Log.i("BillingFeatures", "New Value is True");
            nightModeItem.setVisible(true);
        }
    }
}
