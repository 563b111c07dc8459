/*
 * Shows a single font passed in as JSON and downloads its file. onCreate decodes the "clickedItem"
 * extra into a ThemesGson and derives the download URL and ".hwt" file name. It then loads the
 * preview with Picasso and builds the downloader, the ad manager and the premium button. The
 * install button first goes through the storage permission check, then starts the download along
 * with an ad. When the download completes, the button's listener is swapped, so the next tap opens
 * install instructions instead; the download is cancelled and the premium button released in
 * onDestroy.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.billing.GoPremiumButton;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.Network.FileDownloader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

public class FontInstallActivity extends AppCompatActivity {
    private String downloadUrl;
    private String fileName;
    private ImageView goBackButton;
    private Button installButton;
    private FileDownloader downloader;
    private AdManager adManager;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult and passed to
     * the denial dialog.
     */
    private int requestCode = 23;
    private TextView nameText;
    private ThemesGson theme;

    private GoPremiumButton proLock;

    private FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
        @Override
        public void onComplete() {
            installButton.setEnabled(true);
            installButton.setText(getString(R.string.download_onSuccess_Font));

            // Replaces clickListener on the button, so later taps open the instructions instead of
            // downloading again.
            installButton.setOnClickListener(installClickListener);
        }

        @Override
        public void onProgress(String percent) {
            installButton.setText(getString(R.string.download_onUpdate) + " " + percent);
        }

        @Override
        public void onError(String error) {
            // Re-enables the button; its listener is still clickListener, so another tap retries
            // the download.
            installButton.setEnabled(true);
            DialogManager.showOnFailDownloadDialog(FontInstallActivity.this, error);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == installButton) {
                requestStoragePermission();
            } else if(view == goBackButton) {
                finish();
            }
        }
    };

    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == installButton) {
                openInstallInstructions();
            }
        }
    };

    private void loadThemeFromIntent() {
        Intent intent = getIntent();
        // TypeToken gives the Type that Gson uses to build a ThemesGson; a missing extra gives a
        // null string and so a null theme, which the later steps dereference.
        Type type = new TypeToken<ThemesGson>(){}.getType();
        //Setting all possible data for download
        Gson gson = new Gson();
        String clickedItemData = intent.getStringExtra("clickedItem");
        theme = gson.fromJson(clickedItemData, type);
    }

    private void bindTheme() {
        // link is a path relative to ApiConfig.baseUrl, for example
        // "THEMES_EMUI/Fonts/000/EMUI_DEFAULT.hwt" for the default font built in
        // FontTabbedActivity.
        downloadUrl = ApiConfig.baseUrl + theme.link;
        // Built before the null check below, so a null title gives the file name "null.hwt".
        fileName = theme.title + ".hwt";

        if(theme.title != null) {
            nameText.setText(theme.title);
        }
    }

    private void startDownload() {
        downloader.start();
        // Stays disabled until the listener's onComplete or onError enables it again.
        installButton.setEnabled(false);
        adManager.showAd();
    }

    private int getPreviewHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The preview height is two thirds of the screen height, so 1920 px gives 1280; the width
        // of 0 passed to resize lets Picasso keep the aspect ratio.
        int height = (int)(displayMetrics.heightPixels/1.5);
        return height;
    }

    private void openInstallInstructions() {
        Intent intent = new Intent(this, InstallScrollActivity.class);
        // Folder "000" marks the default font, as FontTabbedActivity sets it, and selects the
        // default-font instructions; a null folder would throw here.
        if(theme.folder.equals("000")) {
            intent.putExtra("isFontDefaultInstruction", true);
        }
        intent.putExtra("isFont", true);
        startActivity(intent);
    }

    // Permissions handling
    private void requestStoragePermission() {
        // With permission granted the download starts now; otherwise the result comes back through
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_install);

        ImageView imgV = (ImageView) findViewById(R.id.Figm_font_prev);
        goBackButton = (ImageView) findViewById(R.id.igm_goback_iconDown);
        installButton = (Button) findViewById(R.id.btn_getFont);
        nameText = (TextView) findViewById(R.id.txt_font_name);

        // The theme must be decoded and bound before the preview load and the downloader below,
        // which read theme.screen, downloadUrl and fileName.
        loadThemeFromIntent();
        bindTheme();

        Picasso.with(this).load(ApiConfig.baseUrl + theme.screen).placeholder(R.drawable.layglow).resize(0, getPreviewHeight()).into(imgV);

        installButton.setOnClickListener(clickListener);
        goBackButton.setOnClickListener(clickListener);

        downloader = new FileDownloader(this, downloadUrl, fileName, downloadListener);
        adManager = new AdManager(this, AdManager.FONT_INSTALL_ACTIVITY);

        Button activateButton = findViewById(R.id.fonts_pro);
        proLock = new GoPremiumButton(this, activateButton, GoPremiumButton.FONTS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloader.cancel();
        // Releases the premium button created at the end of onCreate.
        if(proLock != null)
            proLock.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == this.requestCode) {
            // An empty result array counts as a denial and shows the permission dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Do the stuff that requires permission...
                startDownload();
            }else{
                DialogManager.showOnFailStoragePermissionDialog(this, this.requestCode);
            }
        }
    }
}
