/*
 * Shows a grid of emoji packs loaded through JsonViewModel and opens ThemeInstallActivity for the
 * tapped pack. onCreate binds the views, sizes the grid to the screen width, creates the adapter
 * over the emojis list, starts the LiveData observers and then shows a warning dialog. Each themes
 * update clears and refills emojis and rebinds the adapter, while status messages appear only as
 * long as that list is empty. Confirming the dialog runs a system-setting check on Android N and
 * later, and that check may show a further dialog.
 */
package ru.tortador.lab.thememanager.activities.emojis;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.SettingsKeys;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.activities.community.FeedBackActivity;
import ru.tortador.lab.thememanager.ui.activities.themes.ThemeInstallActivity;

public class EmojiesActivity extends AppCompatActivity {

    /**
     * Refilled in place by the themes observer; onItemClick reads the tapped item from it by
     * position.
     */
    private List<ThemesGson> emojis = new ArrayList<>();
    private ThemeGridAdapter adapter;

    private ImageView backButton;
    private RecyclerView recyclerView;
    private TextView loadingText;
    private Button bugReportButton;

    private void showBetaDialog() {
        SweetAlertDialog builder = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        builder.setTitleText(getString(R.string.emoji_beta_title));
        builder.setContentText(getString(R.string.emoji_beta_msg));

        builder.setConfirmText(getString(R.string.dialog_ok));
        // The setting check runs only from the confirm button, after the dialog begins closing.
        builder.setConfirmClickListener((dialog) -> {
            builder.dismissWithAnimation();
            applyEmojiSetting();
        });
        builder.show();
    }

    private boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * On API 24 and later, a stored value exactly equal to "true" shows
     * DialogManager.showEmojiNotEnabled; an absent value (null), any other string, or an older API
     * shows nothing.
     */
    private void applyEmojiSetting() {
        if (isNougatOrLater()) {
            String setting = getSystemSetting();
            if (setting != null && setting.equals("true"))
                DialogManager.showEmojiNotEnabled(this);
        }
    }

    /**
     * Columns are the screen width in dp divided by 100 and truncated: 1080 px at density 3.0
     * gives 360 dp, then 3.6, so 3 columns.
     */
    private int getSpanCount() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        return (int) ((metrics.widthPixels / metrics.density) / 100);
    }

    /**
     * Settings.System.getString returns null when nothing is stored under the key, which
     * applyEmojiSetting handles.
     */
    public String getSystemSetting() {
        return Settings.System.getString(getContentResolver(), SettingsKeys.EMOJI_SETTING);
    }

    /**
     * One listener serves both buttons and tells them apart by view identity; the bug report
     * intent carries BugReport=true to FeedBackActivity.
     */
    private View.OnClickListener clickListener = v -> {
        if (v == backButton) {
                finish();
        } else if (v == bugReportButton) {
            Intent intentBug = new Intent(this, FeedBackActivity.class);
            intentBug.putExtra("BugReport", true);
            startActivity(intentBug);
        }
    };

    protected ThemeGridAdapter.OnItemClickListener itemClickListener = new ThemeGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The whole ThemesGson item is sent as a JSON string under clickedItem, with
            // isEmoji=true marking the emoji flow.
            Gson gson = new Gson();
            Intent intent = new Intent(EmojiesActivity.this, ThemeInstallActivity.class);
            intent.putExtra("clickedItem", gson.toJson(emojis.get(position)));
            intent.putExtra("isEmoji", true);
            startActivity(intent);
        }
    };

    /**
     * Pushes the current list into the adapter, reattaches the click listener and sets the adapter
     * again each time data arrives.
     */
    protected void setupRecycler() {
        adapter.updateThemes(emojis);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    protected void loadEmojis() {

        // ViewModelProviders keeps one JsonViewModel for this activity across configuration
        // changes, so the file name and loader given to the factory apply only when it is first
        // created.
        JsonViewModel jsonViewModel = ViewModelProviders.of(this, new JsonViewModel.JsonViewModelFactory(this.getApplication(), "Emoji-Data.json", ThemeLoader.create(true, false, true, false))).get(JsonViewModel.class);

        // LiveData delivers updates only while the activity is at least started, and removes this
        // observer when the activity is destroyed.
        jsonViewModel.getThemesData().observe(this, (themes) -> {
            loadingText.setVisibility(View.GONE);

            emojis.clear();
            emojis.addAll(themes);
            setupRecycler();
        });

        // Status text shows only while no emojis have loaded; once data exists, any later message
        // hides the label instead.
        jsonViewModel.getMessageData().observe(this, (status) -> {
                if (emojis.isEmpty()) {
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(status);
                } else {
                loadingText.setVisibility(View.GONE);
                }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emojis_activity);
        backButton = findViewById(R.id.backEmoji);
        recyclerView = findViewById(R.id.recycler_engine);
        loadingText = findViewById(R.id.loading_pro_themes_text);
        bugReportButton = findViewById(R.id.bugRepEmoj);

        backButton.setOnClickListener(clickListener);
        bugReportButton.setOnClickListener(clickListener);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
        // Created before loadEmojis so the adapter already exists when an observer first calls
        // setupRecycler.
        adapter = new ThemeGridAdapter(this, emojis, R.layout.gridview);

        loadEmojis();

        // The dialog opens on every onCreate, including recreation after a configuration change.
        showBetaDialog();


        new ScreenTracker("EmojiActivity");
    }
}
