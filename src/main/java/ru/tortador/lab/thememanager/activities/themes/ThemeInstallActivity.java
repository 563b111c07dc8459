/*
 * Shows the details of one theme, passed in as a JSON extra, and downloads its .hwt file on
 * request. The detail screen loads the screenshots and the supported-version label. Pressing the
 * button checks the storage permission, asking for it if needed, and then starts the download.
 * Callbacks from the download drive the button label. A successful download rebinds the button to
 * open the install screen. The shared DownloadFile is disabled when the activity is destroyed.
 */
package ru.tortador.lab.thememanager.activities.themes;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import ru.tortador.lab.thememanager.Asyn.DownloadFile;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.NetworkException;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.Managers.analytics.AnalyticsEvent;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.InstallScrollActivity;

public class ThemeInstallActivity extends AppCompatActivity {

    private ThemesGson clickedItem;
    private ImageView goBack;
    private LinearLayout linearLayout;

    private DownloadFile downloadFile;
    private Button button;

    private AdManager adManager;

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult only acts
     * on results carrying this same code.
     */
    private int STORAGE_PERMISSION_CODE = 23;

    /**
     * Runs the button through its states: progress text while downloading, reset on error, success
     * label plus install action once done.
     */
    private DownloadFile.Callback callback = new DownloadFile.Callback() {
        @Override
        public void onUpdateProgress(String progress) {
            button.setText(getString(R.string.download_onUpdate) + " " + progress);
        }

        @Override
        public void onError(String errorCode) {
            // Restoring clickability and the pre-start label lets the user retry; startDownload
            // disabled the button.
            button.setClickable(true);
            button.setText(R.string.download_onPreStart);
            DialogManager.showOnFailDownloadDialog(ThemeInstallActivity.this, String.valueOf(errorCode));
            // The report message is the title and error code joined with no separator, e.g. "Dark"
            // and "404" give "Dark404".
            FirebaseCrash.report(new NetworkException(clickedItem.title + errorCode));
        }

        @Override
        public void onDownloaded() {
            button.setClickable(true);
            button.setText(getString(R.string.download_onSuccess));
            // From now on a tap reopens the install screen instead of asking for permission and
            // downloading again.
            button.setOnClickListener(buttonInstallClickListener);
            startInstallActivity();
        }
    };

    /**
     * One listener is shared by three views and picks the action by comparing the clicked view's
     * identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == linearLayout) {
                adManager.showAd_noDelay();
            } else if (v == goBack) {
                finish();
            } else if (v == button) {
                requestPermissions();
            }
        }
    };

    private View.OnClickListener buttonInstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startInstallActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details__activitity);

        // Must run before anything below, since every later step reads clickedItem.
        getData();

        linearLayout = (LinearLayout) findViewById(R.id.linearTheme);
        TextView themeName = (TextView) findViewById(R.id.txt_theme_name);
        button = (Button) findViewById(R.id.bt_download);
        goBack = (ImageView) findViewById(R.id.igmGobackDetails);
        TextView emuiSupport = (TextView) findViewById(R.id.txt_themes_emuiSupport);

        ImageView screenView = (ImageView) findViewById(R.id.imageViewScreen);
        ImageView shot1View = (ImageView) findViewById(R.id.imageViewScreen1);
        ImageView shot2View = (ImageView) findViewById(R.id.imageViewScreen2);
        ImageView shot3View = (ImageView) findViewById(R.id.imageViewScreen3);

        linearLayout.setOnClickListener(clickListener);
        goBack.setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);

        // Screenshots are scaled to two thirds of the screen height, with width 0 so Picasso keeps
        // the aspect ratio.
        int height = adjustSize();

        Picasso.with(this).load(RunnableManager.getCurrentUrl(clickedItem.screen)).placeholder(R.drawable.layglow).resize(0, height).into(screenView);
        Picasso.with(this).load(RunnableManager.getCurrentUrl(clickedItem.shot1)).placeholder(R.drawable.layglow).resize(0, height).into(shot1View);
        Picasso.with(this).load(RunnableManager.getCurrentUrl(clickedItem.shot2)).placeholder(R.drawable.layglow).resize(0, height).into(shot2View);
        Picasso.with(this).load(RunnableManager.getCurrentUrl(clickedItem.shot3)).placeholder(R.drawable.layglow).resize(0, height).into(shot3View);

        themeName.setText(clickedItem.title);
        emuiSupport.setText(getEmuiSupportText());


        button.setText(R.string.download_onPreStart);
        String downloadURl = RunnableManager.getCurrentUrl(clickedItem.link);
        // The download is saved under the theme title, e.g. title "Dark" gives "Dark.hwt".
        String fileName = clickedItem.title + ".hwt";

        button.setClickable(true);
        // Built once per screen; each permitted tap calls runDownload on this same instance.
        downloadFile = new DownloadFile(this, downloadURl, fileName, callback);

        adManager = new AdManager(this, AdManager.THEME_ACTIVITY);

        new AnalyticsEvent("Themes", clickedItem.title);
    }

    private void startDownload() {
        // The button stays disabled until onError or onDownloaded re-enables it, which blocks a
        // second start mid-download.
        button.setClickable(false);
        downloadFile.runDownload();
        adManager.showAd();
    }

    /**
     * Protected so a subclass can add a check before this step. When the permission is already
     * held the download starts at once. Otherwise the answer arrives later in
     * onRequestPermissionsResult.
     */
    protected void requestPermissions() {
        int permission_check = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission_check == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }
    private void getData() {
        String jsonString = getIntent().getStringExtra("clickedItem");
        TypeToken<ThemesGson> token = new TypeToken<ThemesGson>() {
        };
        // Gson builds the ThemesGson from the "clickedItem" extra written by the list screen.
        this.clickedItem = new Gson().fromJson(jsonString, token.getType());
    }

    private int adjustSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        // Integer cast truncates, e.g. 1920 px gives 1280 and 1000 px gives 666.
        return (int) (height / 1.5);
    }

    private void startInstallActivity() {
        Intent intentInstall = new Intent(this, InstallScrollActivity.class);
        intentInstall.putExtra("title", clickedItem.title);
        startActivity(intentInstall);
    }

    /**
     * Maps the item's type code to a label, e.g. "EMUI4" gives "For EMUI4 / EMUI5". Any code not
     * listed yields an empty string.
     */
    private String getEmuiSupportText() {
        String support = "";
        String ver = clickedItem.type;

        if (ver.equals("EMUI5")) {
            support = "For EMUI 5";
        } else if (ver.equals("EMUI4")) {
            support = "For EMUI4 / EMUI5";
        } else if (ver.equals("EMUI4Only")) {
            support = "For EMUI4";
        } else if (ver.equals("EMUI3")) {
            support = "For EMUI3 / EMUI4 / EMUI5";
        } else if (ver.equals("EMUI3Only")) {
            support = "For EMUI3";
        }

        return support;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only one permission was requested, so only the first result is checked. An empty
            // result array, as when the prompt is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                DialogManager.showOnFailStoragePermissionDialog(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running download so its callbacks no longer update this screen's views.
        downloadFile.disableDownload();
    }
}
