/*
 * Shows emoji packs in a grid loaded from "Emoji-Data.json" through JsonViewModel. While the list
 * is empty, a status text shows the view model's messages; each data update replaces the list and
 * binds the adapter. Tapping a pack sends it as JSON to ThemeInstallActivity with isEmoji set.
 * Each onCreate also shows a warning dialog, and its confirm button runs the system-setting check
 * in applyEmojiIfEnabled.
 */
package ru.tortador.lab.thememanager.ui.activities.emojis;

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
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.SettingsKeys;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.Network.ThemeLoader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.JsonViewModel;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.themes.ThemeInstallActivity;

public class EmojiesActivity extends AppCompatActivity {

    private ImageView backButton;
    private RecyclerView recycler;
    private TextView loadingText;
    private ThemeGridAdapter adapter;

    /**
     * Shared by reference: the adapter is built with it, the data observer clears and refills it,
     * and the item listener indexes it.
     */
    private List<ThemesGson> emojis = new ArrayList<>();

    private View.OnClickListener clickListener = view -> {
      if(view == backButton){
          finish();
      }
    };

    protected ThemeGridAdapter.OnItemClickListener itemListener = new ThemeGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Gson turns the tapped entry into a JSON string, which is passed under "clickedItem"
            // with the "isEmoji" flag set to true.
            Gson gson = new Gson();

            Intent i = new Intent(EmojiesActivity.this, ThemeInstallActivity.class);
            i.putExtra("clickedItem", gson.toJson(emojis.get(position)));
            i.putExtra("isEmoji", true);
            startActivity(i);
        }
    };

    private void showBetaDialog() {
        SweetAlertDialog dialog_e = new SweetAlertDialog(EmojiesActivity.this, SweetAlertDialog.WARNING_TYPE);
        dialog_e.setTitleText(getString(R.string.emoji_beta_title));
        dialog_e.setContentText(getString(R.string.emoji_beta_msg));
        dialog_e.setConfirmText(getString(R.string.dialog_ok));
        // Confirming dismisses the dialog and only then checks the emoji setting.
        dialog_e.setConfirmClickListener(dialog -> {
            dialog_e.dismissWithAnimation();
            applyEmojiIfEnabled();
        });
        dialog_e.show();
    }

    private boolean isNougatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public String readEmojiSetting() {
        // Returns null when the key is not present in system settings.
        return Settings.System.getString(getContentResolver(), SettingsKeys.EMOJI_SETTING);
    }

    /**
     * DialogManager is called only on API 24 and up, and only when the setting is exactly the
     * string "true"; null or any other value does nothing.
     */
    private void applyEmojiIfEnabled() {
        if (this.isNougatOrNewer()) {
            String value = this.readEmojiSetting();
            if (value != null && value.equals("true")) {
                DialogManager.showEmojiNotEnabled(this);
            }
        }
    }

    /**
     * Runs on every data update, setting the listener and attaching the adapter to the recycler
     * each time.
     */
    protected void bindEmojis(){
        adapter.updateThemes(emojis);
        adapter.setOnItemClickListener(itemListener);
        recycler.setAdapter(adapter);
    }

    // One column per 100dp of screen width
    private int computeColumns() {
        // For example, a screen 360dp wide gives 360 / 100 = 3.6, truncated to 3 columns.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dpWidth = dm.widthPixels / dm.density;
        return (int) (dpWidth / 100);
    }

    protected void loadEmojis(){

        JsonViewModel.JsonViewModelFactory factory = new JsonViewModel.JsonViewModelFactory(getApplication(), "Emoji-Data.json", ThemeLoader.create(true, false, true, false));
        JsonViewModel model = ViewModelProviders.of(this, factory).get(JsonViewModel.class);

        model.getThemesData().observe(this, themesGsons -> {
            loadingText.setVisibility(View.GONE);
            emojis.clear();
            emojis.addAll(themesGsons);
            bindEmojis();
        });

        // Messages show only while no entries are loaded; once entries exist, any new message
        // hides the text, and the data observer hides it too.
        model.getMessageData().observe(this, message -> {
            if(emojis.isEmpty()){
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(message);
            }else{
                loadingText.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emojis_activity);

        backButton = findViewById(R.id.backEmoji);
        recycler = findViewById(R.id.recycler_engine);
        loadingText = findViewById(R.id.loading_pro_themes_text);

        backButton.setOnClickListener(clickListener);
        recycler.setLayoutManager(new GridLayoutManager(this, computeColumns()));

        // The adapter is not attached to the recycler here; bindEmojis attaches it when the first
        // data arrives.
        adapter = new ThemeGridAdapter(this, emojis, R.layout.gridview);

        loadEmojis();

        showBetaDialog();

        new ScreenTracker("EmojiActivity");
    }

}
