/*
 * Shows one icon theme passed as JSON in the "clickedItem" extra, downloads its file and then
 * opens the install steps. onCreate binds the views before loadThemeFromIntent, which fills the
 * title, file name and URL and starts the file size lookup. The downloader is built only after
 * that, from those fields. The button's clickable flag doubles as "a download is running":
 * startDownload clears it, and onComplete, onError or onStart set it back. onStop cancels the
 * downloader on each stop, so a download only runs while the activity is visible.
 */
package ru.tortador.lab.thememanager.ui.activities.icons;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.analytics.AnalyticsEvent;
import ru.tortador.lab.thememanager.Managers.billing.GoPremiumButton;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.Network.FileDownloader;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.FileSizeViewModel;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

public class IconDownloadActivity extends AppCompatActivity {


    private TextView titleView;
    private ImageView previewView;
    private Button downloadButton;
    private ImageView backButton;

    private AdManager adManager;
    private GoPremiumButton proButtonManager;

    private ThemesGson theme;
    private String fileName;
    private String downloadUrl;
    private FileDownloader downloader;

    /**
     * Must stay equal to the literal 23 in onRequestPermissionsResult; it is also passed to the
     * denial dialog.
     */
    private int permissionRequestCode = 23;

    /**
     * Shared by the back and download buttons and told apart by comparing the clicked view.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                finish();
            } else if (v == downloadButton) {
                downloadWithPermission();
            }
        }
    };
    private FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
        @Override
        public void onComplete() {
            downloadButton.setClickable(true);
            downloadButton.setText(getString(R.string.download_onSuccess_Icon));
            downloadButton.setOnClickListener(installClickListener);
            // Opens the install steps at once after a download; the swapped-in listener lets later
            // taps reopen them.
            openInstallScroll();
        }

        @Override
        public void onProgress(String progress) {
            downloadButton.setText(String.format("%s %s", getString(R.string.download_onUpdate), progress));
        }

        @Override
        public void onError(String error) {
            // No dialog is shown when the activity is already finishing.
            if (!isFinishing()) {
                DialogManager.showOnFailDownloadDialog(IconDownloadActivity.this, error);
            }
            downloadButton.setClickable(true);
        }
    };
    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openInstallScroll();
        }
    };

    /**
     * titleView must already be bound, since the title is set here before the rest of onCreate
     * runs.
     */
    private void loadThemeFromIntent() {
        String fromIntent = getIntent().getStringExtra("clickedItem");
        TypeToken<ThemesGson> t = new TypeToken<ThemesGson>() {};
        theme = new Gson().fromJson(fromIntent, t.getType());
        titleView.setText(theme.title);

        // For a title "Neon" the file name is "Neon.hwt".
        fileName = theme.title + ".hwt";
        downloadUrl = ApiConfig.baseUrl + theme.link;

        loadFileSize();
    }

    /**
     * Only "des" and "coll" load a preview and send an analytics event; any other value leaves the
     * preview empty, and the extra must be present, or the equals call fails on null.
     */
    private void loadPreview() {
        String fromWhere = getIntent().getStringExtra("FromFragment");
        if (fromWhere.equals("des")) {
            Picasso.with(this).load(ApiConfig.baseUrl + theme.screen).placeholder(R.drawable.layglow).resize(0, getPreviewHeight()).into(previewView);
            new AnalyticsEvent("ICONS_Designer", theme.title);
        } else if (fromWhere.equals("coll")) {
            // The collection preview uses half the screen height (1920 px gives 960), while the
            // designer preview uses two thirds (1280).
            Picasso.with(this).load(ApiConfig.baseUrl + theme.screen).placeholder(R.drawable.layglow).resize(0, getHalfScreenHeight()).into(previewView);
            new AnalyticsEvent("ICONS_Collection", theme.title);
        }
    }

    private int getPreviewHeight() {
        return (int) (getScreenHeight() / 1.5);
    }

    private int getHalfScreenHeight() {
        return getScreenHeight() / 2;
    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * The button stays unclickable until onComplete, onError or the onStart after a stop, so a second tap cannot start another download.
     */
    private void startDownload() {
        downloader.start();
        downloadButton.setClickable(false);
        adManager.showAd();
    }

    private void downloadWithPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    private void openInstallScroll() {
        Intent intent = new Intent(IconDownloadActivity.this, InstallScrollActivity.class);
        intent.putExtra("title", theme.title);
        intent.putExtra("isIcons", true);
        startActivity(intent);
    }

    /**
     * Each size value is appended to the button's current text, e.g. label "L" and size "3 MB"
     * give "L (3 MB)"; progress text later replaces it.
     */
    protected void loadFileSize() {
        FileSizeViewModel.FileSizeViewModelFactory factory = new FileSizeViewModel.FileSizeViewModelFactory(getApplication(), ApiConfig.baseUrl + theme.link);
        ViewModelProviders.of(this, factory).get(FileSizeViewModel.class).getSizeData().observe(this, s -> {
            downloadButton.setText(String.format("%s (%s)", downloadButton.getText(), s));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_download);

        backButton = findViewById(R.id.icondown_goBaclk);
        previewView = findViewById(R.id.icon_down_preView);
        titleView = findViewById(R.id.icons_down_title);
        downloadButton = findViewById(R.id.icon_down_button);

        downloadButton.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);

        loadThemeFromIntent();
        loadPreview();

        // Must follow loadThemeFromIntent, which sets downloadUrl and fileName.
        downloader = new FileDownloader(this, downloadUrl, fileName, downloadListener);

        adManager = new AdManager(this, AdManager.ICON_DOWN_ACTIVITY);

        Button proButton = findViewById(R.id.icons_proButton);
        proButtonManager = new GoPremiumButton(this, proButton, GoPremiumButton.DEFAULT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (proButtonManager != null) proButtonManager.release();
        downloader.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 23 is handled; an empty grantResults, as from a cancelled prompt, counts as a
        // denial and shows the dialog.
        switch (requestCode) {
            case 23: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    DialogManager.showOnFailStoragePermissionDialog(this, permissionRequestCode);
                }
                return;
            }

        }
    }

    /**
     * A download cancelled in onStop reports nothing, so the button is given back for a new one.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // On the first start the button is clickable and nothing changes. It is unclickable only
        // while a started download never reported back, and the label then resets to the pre-start
        // text, dropping any progress or size text.
        if (!downloadButton.isClickable()) {
            downloadButton.setClickable(true);
            downloadButton.setText(getString(R.string.downloadWall_opPreStart));
        }
    }

    /**
     * Cancels the downloader on every stop, not only on destroy; onStart gives the button back.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (downloader != null) downloader.cancel();
    }

}
