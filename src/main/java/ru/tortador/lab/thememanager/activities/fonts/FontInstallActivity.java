/*
 * Downloads one font file and then hands over to the install screen. onCreate parses the
 * ThemesGson from the "clickedItem" extra and derives the download URL and ".hwt" file name from
 * it. It then loads a preview with Picasso and builds the DownloadFile. A button tap checks
 * write-storage permission and asks for it if needed, and the download starts either directly or
 * from onRequestPermissionsResult. DownloadFile.Callback drives the button's text and enabled
 * state.
 */
package ru.tortador.lab.thememanager.activities.fonts;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import ru.tortador.lab.thememanager.Asyn.DownloadFile;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.InstallScrollActivity;

/**
 * Shows one font passed as JSON in "clickedItem" and uses a two-stage button. The first click
 * downloads, and after onDownloaded the same button opens InstallScrollActivity.
 */
public class FontInstallActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * result with any other code is ignored.
     */
    private int STORAGE_PERMISSION_CODE = 23;
    private ImageView goBack;
    private Button button;
    private ThemesGson clickedItem;
    private TextView fontName;
    private DownloadFile downloadFile;
    private String downloadURl, fileName;
    private AdManager adManager;

    private DownloadFile.Callback callback = new DownloadFile.Callback() {
        @Override
        public void onUpdateProgress(String progress) {
            // The progress string from DownloadFile is appended to the downloading label as given.
            button.setText(getString(R.string.download_onUpdate) + " " + progress);
        }

        @Override
        public void onError(String errorCode) {
            // Re-enabled with the download listener still attached, so the next tap retries from
            // the permission check.
            button.setEnabled(true);
            DialogManager.showOnFailDownloadDialog(FontInstallActivity.this, errorCode);
        }

        @Override
        public void onDownloaded() {
            button.setEnabled(true);
            button.setText(getString(R.string.download_onSuccess_Font));
            // From here on, taps go to startInstallActivity instead of downloading again.
            button.setOnClickListener(buttonInstallClickListener);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_install);

        ImageView igmFontPrev = (ImageView) findViewById(R.id.Figm_font_prev);
        goBack = (ImageView) findViewById(R.id.igm_goback_iconDown);
        button = (Button) findViewById(R.id.btn_getFont);
        fontName = (TextView) findViewById(R.id.txt_font_name);

        // Order matters: getData sets clickedItem, which getFileNames and the Picasso call read,
        // and getFileNames sets downloadURl and fileName before DownloadFile is built with them.
        getData();
        getFileNames();
        // A target width of 0 lets Picasso keep the aspect ratio while scaling to the adjustSize
        // height.
        Picasso.with(this).load(RunnableManager.getCurrentUrl(clickedItem.screen)).placeholder(R.drawable.pic_font_default_temp).resize(0, adjustSize()).into(igmFontPrev);

        button.setOnClickListener(onClickListener);
        goBack.setOnClickListener(onClickListener);

        downloadFile = new DownloadFile(this, downloadURl, fileName, callback);

        adManager = new AdManager(this, AdManager.FONT_INSTALL_ACTIVITY);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == button) {
                requestPermissions();
            } else if (v == goBack) {
                FontInstallActivity.this.finish();
            }
        }
    };

    private View.OnClickListener buttonInstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == button) {
                startInstallActivity();
            }
        }
    };

    private void getData() {
        Gson gson = new Gson();
        String jsonData = getIntent().getStringExtra("clickedItem");
        TypeToken<ThemesGson> token = new TypeToken<ThemesGson>() {
        };
        // The TypeToken only supplies the ThemesGson type to Gson; the extra holds the JSON
        // written by FontActivityByLang or FontTabbedActivity.
        clickedItem = gson.fromJson(jsonData, token.getType());
    }

    private void getFileNames() {
        downloadURl = RunnableManager.getCurrentUrl(clickedItem.link);
        // The URL comes from RunnableManager applied to the item's link field, and the file name
        // is the title plus ".hwt".
        fileName = clickedItem.title + ".hwt";

        if (clickedItem.title != null) {
            fontName.setText(clickedItem.title);
        }
    }

    private void startDownload() {
        downloadFile.runDownload();
        // The button stays disabled until onDownloaded or onError re-enables it, so repeated taps
        // cannot start a second download.
        button.setEnabled(false);
        // An ad is requested right after the download is started.
        adManager.showAd_shortDelay();
    }

    private int adjustSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int deviceHeight = displaymetrics.heightPixels;
        // The compound division converts to double and truncates back to int: 1920 px gives 1280,
        // and 1000 px gives 666.
        deviceHeight /= 1.5;
        return deviceHeight;
    }

    private void startInstallActivity(){
        Intent intent = new Intent(this, InstallScrollActivity.class);
        intent.putExtra("isFont", true);
        startActivity(intent);
    }

    private void requestPermissions() {
        int permission_check = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // When permission is already granted, the download starts at once; otherwise the answer to
        // the system dialog arrives in onRequestPermissionsResult.
        if (permission_check == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first result is read because one permission was requested; an empty array,
            // as for an interrupted request, counts as denied and shows the permission-failure
            // dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startDownload();
            else
                DialogManager.showOnFailStoragePermissionDialog(this);
        }
    }
}
