/*
 * Shows whether a system font style flag is set and helps the user get a companion enabler app.
 * Tapping the install button launches that app if the package manager finds it. Otherwise it
 * checks storage permission, downloads the APK through FileDownloader and hands the file to the
 * system package installer. The status text is refreshed on create and on every resume, so coming
 * back from another app shows the current flag. The downloader is built in onCreate and cancelled
 * in onDestroy, and the install button stops taking clicks while a download runs.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.NetworkException;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.Network.FileDownloader;
import ru.tortador.lab.thememanager.R;

public class Font5Helper extends AppCompatActivity {

    private TextView statusText;
    private Button installButton;
    private ImageView goBackButton;

    private FileDownloader downloader;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the
     * same value is also handed to the denial dialog.
     */
    private int permissionRequestCode = 20;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == installButton) {
                launchFontsEnabler();
            } else if(view == goBackButton) {
                finish();
            }
        }
    };

    /**
     * Callbacks from the downloader; both the finish and the error path re-enable clicks on the
     * install button that startDownload turned off, and a finished download goes straight to
     * installApk.
     */
    private FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
        @Override
        public void onComplete() {
            installButton.setClickable(true);
            installApk();
        }

        @Override
        public void onProgress(String percent) {
            // percent arrives already formatted as text and is appended after the localized
            // download label.
            installButton.setText(getString(R.string.download_onUpdate) + " " + percent);
        }

        @Override
        public void onError(String error) {
            installButton.setClickable(true);
            // Concatenating with an empty string turns a null error into the text "null" instead
            // of passing null on.
            DialogManager.showOnFailDownloadDialog(Font5Helper.this, error + "");
            FirebaseCrash.report(new NetworkException("Fonts 5  " + error));
        }
    };

    private void updateStatus() {
        try {
            // Reads the flag from system settings; a missing key yields null, which falls into the
            // "On" branch, like any value other than exactly "true".
            String hideFontStyle = Settings.System.getString(getContentResolver(), "hw_hide_font_style");

            if("true".equals(hideFontStyle)) {
                statusText.setText("Off");
                statusText.setTextColor(Color.RED);
            } else {
                statusText.setText("On");
                statusText.setTextColor(Color.GREEN);
            }
        } catch(Exception ex) {
            Toast.makeText(Font5Helper.this, "An Error occurred, try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void launchFontsEnabler() {
        // Returns null when the enabler package is not installed, which is the signal to download
        // it instead.
        Intent launchEnabler = this.getPackageManager()
                .getLaunchIntentForPackage("emui5fonts.tortador.ru.emui5fontsenabler");
        if(launchEnabler != null) {
            // NEW_TASK starts the other app in its own task rather than on top of this activity's
            // stack.
            launchEnabler.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchEnabler);
        } else {
            checkPermissionAndDownload();
        }
    }

    private void startDownload() {
        // Blocks repeat taps so a second download cannot be started while one is running; the
        // download listener makes the button clickable again.
        installButton.setClickable(false);
        downloader.start();
    }

    private void installApk() {
        // Expects the same file name that was given to FileDownloader in onCreate; FileProvider
        // turns the file into a content URI under the app's provider authority, which the
        // installer can open.
        File apkFile = new File(Constants.THEMES_PATH, "emui5fonts.apk");
        Uri apkUri = FileProvider.getUriForFile(Font5Helper.this, "ru.tortador.lab.thememanager.provider", apkFile);
        try {
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            install.setData(apkUri);
            // The installer can read the content URI only because of this grant flag; setFlags
            // replaces any flags set before.
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
            finish();
        } catch(ActivityNotFoundException e) {
            showInstallError();
        }
    }

    private void showInstallError() {
        DialogManager.showOnFailDownloadDialog(this, getString(R.string.download_error) + "\nActivityNotFoundException\nInstall manually");
    }

    // Permissions handling
    protected void checkPermissionAndDownload() {
        // With permission already granted the download starts at once; otherwise the answer
        // arrives in onRequestPermissionsResult, which starts the download there.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font5_helper);

        goBackButton = (ImageView) findViewById(R.id.help_goBack);
        statusText = (TextView) findViewById(R.id.fonts5_status);

        installButton = (Button) findViewById(R.id.fonts5_installApp);
        installButton.setOnClickListener(clickListener);
        goBackButton.setOnClickListener(clickListener);

        updateStatus();

        // The local file name here must match the one installApk looks for after the download
        // completes.
        downloader = new FileDownloader(this, ApiConfig.baseUrl + "font5/emui5fonts.apk", "emui5fonts.apk", downloadListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any download still running when the activity is destroyed.
        downloader.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty results array is treated as a denial and shows the storage permission
            // dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Do the stuff that requires permission...
                startDownload();
            }else{
                DialogManager.showOnFailStoragePermissionDialog(this, permissionRequestCode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the flag whenever the user returns, for example after changing it in the
        // enabler app.
        updateStatus();
    }
}
