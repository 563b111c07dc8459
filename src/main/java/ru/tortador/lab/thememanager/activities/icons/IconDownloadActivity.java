/*
 * Shows an icon item handed over as JSON in the launching intent, loads its preview scaled to the
 * screen height and downloads its file once write-storage permission is granted. Control runs from
 * the button through requestPermissions, then startDownload, then the DownloadFile callback, which
 * finally opens InstallScrollActivity. onCreate must call getData before initPreview and before
 * building the DownloadFile, because both read the item, URL and file name that getData stores in
 * fields. After a successful download the button's listener is replaced, so later taps open the
 * install screen and never download again.
 */
package ru.tortador.lab.thememanager.activities.icons;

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

import java.lang.reflect.Type;

import ru.tortador.lab.thememanager.Asyn.DownloadFile;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.Managers.analytics.AnalyticsEvent;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.activities.InstallScrollActivity;

public class IconDownloadActivity extends AppCompatActivity {

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult acts only
     * when the result carries this same value.
     */
    private int permissionRequestCode = 23;
    /**
     * Both are set in getData: fileName is the item title plus the .hwt suffix, and fileURL is the
     * item link passed through RunnableManager.getCurrentUrl.
     */
    private String fileName, fileURL;
    private ThemesGson clickedItem;
    private DownloadFile downloadFile;
    private AdManager adManager;
    private ImageView goBack, preview;
    private TextView titile;
    private Button button;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity, so one listener serves both the back arrow and the
            // download button.
            if(v == goBack){
                finish();
            } else if(v == button) {
                requestPermissions();
            }
        }
    };

    /**
     * Gets download progress and the outcome; the error and success paths both make the button
     * clickable again, because startDownload disables it.
     */
    private DownloadFile.Callback callback = new DownloadFile.Callback() {
        @Override
        public void onUpdateProgress(String progress) {
            button.setText(getString(R.string.download_onUpdate) + " " + progress);
        }

        @Override
        public void onError(String errorCode) {
            DialogManager.showOnFailDownloadDialog(IconDownloadActivity.this, errorCode);
            button.setClickable(true);
        }

        @Override
        public void onDownloaded() {
            button.setClickable(true);
            button.setText(getString(R.string.download_onSuccess_Icon));
            // Swapping the listener means later taps reopen the install screen instead of starting
            // another download.
            button.setOnClickListener(buttonInstallClickListener);
            startInstallActivity();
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
        setContentView(R.layout.activity_icon_download);

        goBack = (ImageView) findViewById(R.id.icondown_goBaclk);
        preview = (ImageView) findViewById(R.id.icon_down_preView);
        titile = (TextView) findViewById(R.id.icons_down_title);
        button = (Button) findViewById(R.id.icon_down_button);

        button.setOnClickListener(clickListener);
        goBack.setOnClickListener(clickListener);

        // Runs after the views are found, since it writes the title, and before initPreview and
        // the DownloadFile constructor, which read clickedItem, fileURL and fileName.
        getData();

        initPreview();
        downloadFile = new DownloadFile(this, fileURL, fileName, callback);

        //ADS
        adManager = new AdManager(this, AdManager.ICON_DOWN_ACTIVITY);
    }

    private void getData(){
        // The extra holds the chosen item serialised as JSON, which Gson turns back into a
        // ThemesGson.
        String jsonString = getIntent().getStringExtra("clickedItem");
        Type type = new TypeToken<ThemesGson>() {}.getType();
        clickedItem = new Gson().fromJson(jsonString, type);

        titile.setText(clickedItem.title);
        fileName = clickedItem.title + ".hwt";
        fileURL = RunnableManager.getCurrentUrl(clickedItem.link);
    }

    private void initPreview(){
        String collectionORDesigner = getIntent().getStringExtra("FromFragment");
        // The extra picks the designer or the collection preview; any other value loads no preview
        // and logs no analytics event.
        if (collectionORDesigner.equals("des")) {

            // A width of 0 lets Picasso keep the aspect ratio while scaling to the given height.
            Picasso.with(this)
                    .load(RunnableManager.getCurrentUrl(clickedItem.screen))
                    .placeholder(R.drawable.iconsplace400full)
                    .resize(0, adjustSizeForDesign())
                    .into(preview);

            new AnalyticsEvent("ICONS_Designer", clickedItem.title);

        } else if (collectionORDesigner.equals("coll")){

            Picasso.with(this)
                    .load(RunnableManager.getCurrentUrl(clickedItem.screen))
                    .placeholder(R.drawable.icons_collection_place_full)
                    .resize(0, adjustSizeForCollection())
                    .into(preview);

            new AnalyticsEvent("ICONS_Collection", clickedItem.title);
        }
    }

    /**
     * Example: on a display 1920 pixels high this gives 1280, and adjustSizeForCollection gives
     * 960; the cast drops any fraction.
     */
    private int adjustSizeForDesign(){
        return (int) (adjustSize()/1.5);
    }

    private int adjustSizeForCollection(){
        return adjustSize()/2;
    }

    /**
     * Full height of the default display in pixels, the base that both preview sizes divide.
     */
    private int adjustSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Disabling the button stops a second download while one runs; the callback enables it again
     * on error or completion.
     */
    private void startDownload(){
        downloadFile.runDownload();
        button.setClickable(false);
        adManager.showAd();
    }

    /**
     * If write-storage permission is already granted, the download starts at once; otherwise the
     * system prompt is shown and its answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissions(){
        int permission_check = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission_check == PackageManager.PERMISSION_GRANTED){
            startDownload();
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    private void startInstallActivity(){
        Intent intentInstall = new Intent(this, InstallScrollActivity.class);
        // The install screen receives only the title and an icons flag, not the downloaded file's
        // path.
        intentInstall.putExtra("title", clickedItem.title);
        intentInstall.putExtra("isIcons", true);
        startActivity(intentInstall);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Make sure it's our original storage permission request
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array, which the system returns when the prompt is cancelled,
            // counts as a refusal and shows the permission dialog.
            if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                DialogManager.showOnFailStoragePermissionDialog(IconDownloadActivity.this);
            }
        }
    }
}
