/*
 * Guides the user through enabling custom fonts on API 24+ devices. getStatus reads a system
 * setting and shows whether the font style option is hidden. The action button launches a separate
 * enabler app if it is installed. Otherwise it checks storage permission, downloads that app's APK
 * through DownloadFile, and hands the file to the package installer once the DownloadFile callback
 * reports success.
 */
package ru.tortador.lab.thememanager.activities.fonts;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;

import ru.tortador.lab.thememanager.Asyn.DownloadFile;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.NetworkException;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.R;

public class Font5Helper extends AppCompatActivity {

    private DownloadFile downloadFile;
    private TextView status;
    private Button actionBtn;
    /**
     * Request code that ties the storage permission prompt to the result handled in
     * onRequestPermissionsResult.
     */
    private int STORAGE_PERMISSION_CODE = 20;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == actionBtn){
                openHuaweiManager();
            }
        }
    };

    /**
     * Receives download events; the button is made unclickable when a download starts, and both
     * onError and onDownloaded make it clickable again.
     */
    private DownloadFile.Callback callback = new DownloadFile.Callback() {
        @Override
        public void onUpdateProgress(String progress) {
            // Shows the progress string after the localized "downloading" label on the button
            // itself.
            actionBtn.setText(getString(R.string.download_onUpdate)+" "+progress);
        }

        @Override
        public void onError(String errorCode) {
            actionBtn.setClickable(true);
            DialogManager.showOnFailDownloadDialog(Font5Helper.this, String.valueOf(errorCode));
            FirebaseCrash.report(new NetworkException("Fonts 5  "+errorCode));
        }

        @Override
        public void onDownloaded() {
            actionBtn.setClickable(true);
            installTweak();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font5_helper);

        status = (TextView)findViewById(R.id.fonts5_status);
        actionBtn = (Button)findViewById(R.id.fonts5_installApp);
        actionBtn.setOnClickListener(onClickListener);

        getStatus();
        // Built once per activity with the remote URL, the local file name and the callback; each
        // download started from the button reuses this object.
        downloadFile = new DownloadFile(this, ApiConfig.baseUrl+"font5/emui5fonts.apk", "emui5fonts.apk", callback);
    }

    private void getStatus(){
        // Only the exact value "true" counts as hidden and shows "Off" in red; any other value,
        // including a missing setting, shows "On" in green.
        if("true".equals(Settings.System.getString(getContentResolver(), "hw_hide_font_style"))){
            status.setText("Off");
            status.setTextColor(Color.RED);
        } else {
            status.setText("On");
            status.setTextColor(Color.GREEN);
        }
    }

    private void openHuaweiManager(){
        String managerPackage = "emui5fonts.sampledev.ru.emui5fontsenabler";
        // A launch intent exists only if the enabler package is installed; if it does not, the
        // download path starts through the permission check.
        Intent intent = getPackageManager().getLaunchIntentForPackage(managerPackage);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else{
            requestPermissions();
        }
    }

    private void startDownload(){
        actionBtn.setClickable(false);
        downloadFile.runDownload();
    }

    protected void requestPermissions() {
        int permission_check = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission already granted, the download starts at once; otherwise the system
        // prompt is shown and the answer comes back in onRequestPermissionsResult.
        if(permission_check == PackageManager.PERMISSION_GRANTED){
            startDownload();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == STORAGE_PERMISSION_CODE){
            // An empty result array, which can come from a cancelled prompt, is treated as a
            // denial and shows the permission dialog.
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                startDownload();
            }else{
                DialogManager.showOnFailStoragePermissionDialog(this, STORAGE_PERMISSION_CODE);
            }
        }
    }

    private void installTweak(){
        // Looks for the APK under Constants.THEMES_PATH with the same file name that was given to
        // DownloadFile.
        File file = new File(Constants.THEMES_PATH, "emui5fonts.apk");
        // Exposes the file through the app's FileProvider authority; together with the read-grant
        // flag, this lets the installer open the file.
        Uri apkUri = FileProvider.getUriForFile(this, "ru.tortador.lab.thememanager.provider", file);
        try{
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            // Closes this screen only once the installer has started; if no activity handles the
            // install intent, the user stays here and sees the error dialog.
            finish();
        } catch (ActivityNotFoundException ex){
            showActivityNotFoundException();
        }



    }
    private void showActivityNotFoundException(){
        DialogManager.showOnFailDownloadDialog(this, getString(R.string.download_error)+"\nActivityNotFoundException\nInstall manually");
    }

}
