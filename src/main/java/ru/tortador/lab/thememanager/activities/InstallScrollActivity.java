package ru.tortador.lab.thememanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.view.adapters.InstallCardAdapter;

/**
 * Shows a vertical list of illustrated installation steps chosen from the intent extras, and sends
 * any card tap on to the external theme manager app. onCreate must find the title view before
 * building the steps, because step building also sets the title. An instructional dialog is shown
 * on every creation.
 */
public class InstallScrollActivity extends AppCompatActivity {

    private TextView titleView;
    private boolean isFont;
    private boolean isIcons;
    private boolean isEmoji = false;
    private ImageView backButton;

    private InstallCardAdapter.CardClickListener itemClickListener = new InstallCardAdapter.CardClickListener() {
        @Override
        public void onCardClick(View view, int position) {
            openThemeManager();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks identity, so this listener does nothing if it is attached to any other view.
            if(v == backButton){
                finish();
            }
        }
    };

    private List<InstallCardAdapter.CardItem> buildSteps(){
        List<InstallCardAdapter.CardItem> list = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave isFont and isIcons false, which selects the theme steps.
            isFont = extras.getBoolean("isFont", false);
            isIcons = extras.getBoolean("isIcons", false);
            isEmoji = extras.getBoolean("isEmoji", false);
        }

        // Font takes precedence over icons: with isFont and isIcons both true, the font steps are
        // shown. Emoji reuses the font steps and only swaps the title and the last card, giving
        // four cards like the icon branch, while themes give three.
        if(isFont || isEmoji){
            titleView.setText(R.string.InstallTitileFONT);
            if(isEmoji){
                titleView.setText(R.string.emoji_InstallTitile);
            }
            list.add(new InstallCardAdapter.CardItem(getString(R.string.step1), R.drawable.mine_1));

            list.add(new InstallCardAdapter.CardItem(getString(R.string.step4), R.drawable.customiz_step2));
            list.add(new InstallCardAdapter.CardItem(getString(R.string.step5), R.drawable.font_3));
            if(isEmoji) {
                list.add(new InstallCardAdapter.CardItem(getString(R.string.emoji_step6), R.drawable.font_4));
            } else {
                list.add(new InstallCardAdapter.CardItem(getString(R.string.step6), R.drawable.font_4));
            }
        } else if(isIcons){
            titleView.setText(R.string.InstallTitileIcons);
            list.add(new InstallCardAdapter.CardItem(getString(R.string.step1), R.drawable.mine_1));
            list.add(new InstallCardAdapter.CardItem(getString(R.string.step4), R.drawable.customiz_step2));
            list.add(new InstallCardAdapter.CardItem(getString(R.string.step5_ICONS), R.drawable.icons_3));
            list.add(new InstallCardAdapter.CardItem(getString(R.string.step6Icon), R.drawable.icons_4));
        } else {
            titleView.setText(R.string.InstallTitile);
            list.add(new InstallCardAdapter.CardItem(getString(R.string.step1), R.drawable.mine_1));
            list.add(new InstallCardAdapter.CardItem(getString(R.string.step2), R.drawable.themes_2));
            list.add(new InstallCardAdapter.CardItem(getString(R.string.step3), R.drawable.themes_3));
        }
        return list;
    }

    /**
     * Tries the explicit activity of the fixed theme manager package first, then that package's
     * launch intent, then a failure dialog.
     */
    private void openThemeManager(){
        Intent themeIntent = new Intent();
        themeIntent.setClassName("com.huawei.android.thememanager", "com.huawei.android.thememanager.HwThemeManagerActivity");

        // The launch intent is null when the package is not installed; startActivity(null) then
        // throws, and the inner catch turns that into the dialog.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.huawei.android.thememanager");
        try {
            startActivity(themeIntent);
        } catch (Exception e){
            try {
                startActivity(intent);
            } catch (Exception pop){
                DialogManager.showOnFailOpenHuaweiManagerDialog(this);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_scroll);

        RecyclerView recyclerView = findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        titleView = findViewById(R.id.scrollInstall_Title);
        backButton = findViewById(R.id.scrollInstall_back);
        backButton.setOnClickListener(backClickListener);


        List<InstallCardAdapter.CardItem> components = buildSteps();

        InstallCardAdapter adapter = new InstallCardAdapter(this, components, R.layout.install_card);
        adapter.setOnCardClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        DialogManager.showOnCreateInstallDialog(this);
    }


}
