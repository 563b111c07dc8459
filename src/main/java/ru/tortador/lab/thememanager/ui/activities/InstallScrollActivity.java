/*
 * Shows a vertical list of illustrated install-step cards, and sends the user to the system theme
 * manager when any card is tapped. Boolean extras in the launching intent decide both the screen
 * title and which steps appear. onCreate must bind the title view before it calls buildItems,
 * because buildItems sets the title while it reads the flags. The built list and the shared card
 * listener then go to the adapter, and a setup dialog is shown once the list is attached.
 */
package ru.tortador.lab.thememanager.ui.activities;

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

public class InstallScrollActivity extends AppCompatActivity {

    /**
     * Mode flags filled in by buildItems from the intent extras; with no extras all four stay
     * false, which selects the plain theme steps.
     */
    private boolean fontMode;
    private boolean iconsMode;
    private boolean emojiMode;
    private boolean fontDefaultMode;

    private TextView titleView;
    private ImageView backButton;

    /**
     * Every card opens the theme manager whatever its position; the position argument is not used.
     */
    private InstallCardAdapter.CardClickListener cardClickListener = new InstallCardAdapter.CardClickListener() {
        @Override
        public void onCardClick(View view, int position) {
            openThemeManager();
        }
    };
    /**
     * Only a click on the back image closes the screen; clicks on any other view this listener
     * might be attached to are ignored.
     */
    private View.OnClickListener backClickListener = view -> {
        if (view == backButton) {
            finish();
        }
    };

    /**
     * Reads the mode flags, sets the title and returns the cards in display order. In the
     * font/emoji branch each later setText replaces the earlier one, so the emoji title beats the
     * font title and the default-font title beats both. The step chain checks emoji first, so
     * isEmoji plus isFontDefaultInstruction gives the default-font title but the emoji last step.
     * The default-font flag has an effect only together with isFont or isEmoji, and icons mode is
     * reached only when neither of those is set.
     */
    private List<InstallCardAdapter.CardItem> buildItems() {
        List<InstallCardAdapter.CardItem> items = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.fontMode = extras.getBoolean("isFont", false);
            this.iconsMode = extras.getBoolean("isIcons", false);
            this.emojiMode = extras.getBoolean("isEmoji", false);
            this.fontDefaultMode = extras.getBoolean("isFontDefaultInstruction", false);
        }
        if (this.fontMode || this.emojiMode) {
            this.titleView.setText(R.string.InstallTitileFONT);
            if (this.emojiMode) {
                this.titleView.setText(R.string.emoji_InstallTitile);
            }
            if (this.fontDefaultMode) {
                this.titleView.setText(R.string.deffont_apply);
            }
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step1), R.drawable.mine_1));
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step4), R.drawable.customiz_step2));
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step5), R.drawable.font_3));
            if (this.emojiMode) {
                items.add(new InstallCardAdapter.CardItem(getString(R.string.emoji_step6), R.drawable.font_4));
            } else if (this.fontDefaultMode) {
                items.add(new InstallCardAdapter.CardItem(getString(R.string.deffont_step_reapply), R.drawable.font_def1));
                items.add(new InstallCardAdapter.CardItem(getString(R.string.deffont_step_orthis), R.drawable.font_def2));
            } else {
                items.add(new InstallCardAdapter.CardItem(getString(R.string.step6), R.drawable.font_4));
            }
        } else if (this.iconsMode) {
            this.titleView.setText(R.string.InstallTitileIcons);
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step1), R.drawable.mine_1));
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step4), R.drawable.customiz_step2));
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step5_ICONS), R.drawable.icons_3));
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step6Icon), R.drawable.icons_4));
        } else {
            this.titleView.setText(R.string.InstallTitile);
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step1), R.drawable.mine_1));
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step2), R.drawable.themes_2));
            items.add(new InstallCardAdapter.CardItem(getString(R.string.step3), R.drawable.themes_3));
        }
        return items;
    }

    // Opens the system theme manager, falling back to its launch intent
    private void openThemeManager() {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.android.thememanager", "com.huawei.android.thememanager.HwThemeManagerActivity");
        // NEW_TASK starts the external app in its own task rather than stacking it on this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch intent is looked up before either attempt; it is null when the package is not
        // installed, and any exception from the second attempt leads to the failure dialog.
        Intent intent2 = getPackageManager().getLaunchIntentForPackage("com.huawei.android.thememanager");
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

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_install_scroll);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Title and back views are bound here, before buildItems runs, since buildItems writes to
        // titleView.
        this.titleView = (TextView) findViewById(R.id.scrollInstall_Title);
        this.backButton = (ImageView) findViewById(R.id.scrollInstall_back);
        this.backButton.setOnClickListener(this.backClickListener);
        List<InstallCardAdapter.CardItem> items = buildItems();
        InstallCardAdapter adapter = new InstallCardAdapter(this, items, R.layout.install_card);
        adapter.setOnCardClickListener(this.cardClickListener);
        recyclerView.setAdapter(adapter);
        // Runs on every creation, including recreation after a configuration change, so the dialog
        // can appear more than once per visit.
        DialogManager.showOnCreateInstallDialog(this);
    }
}
