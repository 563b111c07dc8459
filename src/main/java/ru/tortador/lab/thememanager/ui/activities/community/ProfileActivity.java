/*
 * Shows the signed-in user's profile: display name and photo from FirebaseAuth, a back button, and
 * a popup menu that signs the user out and closes the screen. Two tabs, themes and fonts, are kept
 * in step with a ViewPager filled by ThemePagerAdapter. tabListener moves the pager when a tab is
 * picked, and a TabLayoutOnPageChangeListener selects the matching tab when the pager is swiped.
 */
package ru.tortador.lab.thememanager.ui.activities.community;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import ru.tortador.lab.thememanager.Managers.CircleTransform;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.adapters.pager.ThemePagerAdapter;

public class ProfileActivity extends AppCompatActivity{

    private ImageView backButton;
    private ImageView menuButton;

    private TabLayout tabs;
    private ViewPager pager;
    private ThemePagerAdapter pagerAdapter;

    /**
     * Set in onCreate; the menu handler uses it later to sign out.
     */
    private FirebaseAuth auth;

    /**
     * Only onTabSelected acts on tab events, moving the pager to the tab's position. The other two
     * callbacks do nothing.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            pager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * The popup is anchored to menuButton and built from the profile_menu resource each time it is
     * opened.
     */
    private void showProfileMenu(){
        PopupMenu popupMenu = new PopupMenu(this, menuButton);
        popupMenu.getMenuInflater().inflate(R.menu.profile_menu, popupMenu.getMenu());

        // Every menu item leads to the same action: signOut() on auth, then finish(). The clicked
        // item is never checked.
        popupMenu.setOnMenuItemClickListener(item -> {
            auth.signOut();
            finish();
            return true;
        });

        popupMenu.show();
    }

    /**
     * Shared by both buttons; views are told apart by reference, and any other view does nothing.
     */
    private View.OnClickListener clickListener = view -> {
      if(view == backButton){
          onBackPressed();
      }else if(view == menuButton){
          showProfileMenu();
      }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);

        TextView name = findViewById(R.id.profile_name);
        ImageView image = findViewById(R.id.profile_image);

        backButton = findViewById(R.id.goBack);
        menuButton = findViewById(R.id.profile_menu_popup);

        auth = FirebaseAuth.getInstance();

        // If getCurrentUser() returns null, this line throws a NullPointerException. The image chain
        // below reads it again.
        name.setText(auth.getCurrentUser().getDisplayName());

        backButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);

        // Picasso shows the placeholder icon until the photo URL loads, then applies
        // CircleTransform and fit() to size the result to the image view.
        Picasso.with(this)
                .load(auth.getCurrentUser().getPhotoUrl())
                .placeholder(R.drawable.ic_person_black_36dp)
                .transform(new CircleTransform())
                .fit().into(image);

        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);

        // The text colours end up gray for unselected tabs and red for the selected one, because
        // the call after next sets them again; the indicator uses the pressed red colour resource.
        tabs.setTabTextColors(ContextCompat.getColorStateList(this, R.color.gray_btn_bg_color));
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.red_btn_bg_pressed_color));
        tabs.setTabTextColors(Color.GRAY, Color.RED);

        // Tabs sit at positions 0 and 1, and the adapter is given the tab count of 2, so page
        // indexes match tab positions.
        tabs.addTab(tabs.newTab().setText(getString(R.string.shotcut_themes)), 0);
        tabs.addTab(tabs.newTab().setText(getString(R.string.shotcut_fonts)), 1);

        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), tabs.getTabCount());
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        tabs.addOnTabSelectedListener(tabListener);
    }

}
