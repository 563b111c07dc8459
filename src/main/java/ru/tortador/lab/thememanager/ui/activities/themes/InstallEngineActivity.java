/*
 * Lets the user preview a themes engine and install it. A random animated GIF is shown on open and
 * on each tap of the preview, and the install button first secures write access to external
 * storage, then starts a FileDownloader for the engine APK. Download callbacks drive the button
 * text and clickability. On completion a dialog offers to hand the saved APK to the system package
 * installer through a FileProvider URI. The downloader is created in onCreate and cancelled in
 * onDestroy, so every path that uses it relies on onCreate having run.
 */
package ru.tortador.lab.thememanager.ui.activities.themes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.util.Random;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.NetworkException;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.Network.FileDownloader;
import ru.tortador.lab.thememanager.R;

public class InstallEngineActivity extends AppCompatActivity {

    private String[] previewPaths;

    private ImageView previewImage;
    private ImageView backButton;
    private TextView loadingText;
    private Button installButton;

    private FileDownloader engineDownloader;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's storage
     * request.
     */
    private int storagePermissionRequestCode = 23;

    private int installRequestCode = 25;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == previewImage)
            {
                loadPreview();
            }
            else if(v == installButton)
            {
                requestStoragePermission();
            }
            else if(v == backButton)
            {
                finish();
            }
        }
    };

    private FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
        @Override
        public void onComplete() {
            // Clickability was turned off in startDownload; it is restored here and in onError, so
            // the button cannot start a second download while one runs.
            installButton.setClickable(true);
            showInstallDialog();
        }

        @Override
        public void onProgress(String progress) {
            // Shows the localized download label followed by whatever progress string the
            // downloader reports.
            installButton.setText(String.format("%s %s", getString(R.string.download_onUpdate), progress));
        }

        @Override
        public void onError(String error) {
            installButton.setClickable(true);
            installButton.setText(R.string.EngineToDoInstall_confim);
            // String.valueOf turns a null error into the text null instead of failing; the label
            // replaced by onProgress has already been reset above.
            DialogManager.showOnFailDownloadDialog(InstallEngineActivity.this, String.valueOf(error));
            FirebaseCrash.report(new NetworkException("Themes Engine "+ error));
        }
    };

    private void loadPreview() {
        loadingText.setText(R.string.EngineInstall_msg_prev_loading);
        Glide.with(this).asGif()
                .load(ApiConfig.baseUrl + previewPaths[(new Random()).nextInt(previewPaths.length)])
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        Toast.makeText(InstallEngineActivity.this, "Something went wrong, while getting an example...", Toast.LENGTH_SHORT).show();
                        // Returning false in both callbacks lets Glide go on updating the target
                        // as usual; on failure the loading text stays as set above.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingText.setText(R.string.EngineInstall_msg_prev);
                        return false;
                    }
                })
                .into(previewImage);
    }

    private void startDownload() {
        installButton.setClickable(false);
        engineDownloader.start();
    }

    private void showInstallDialog() {
        new SweetAlertDialog(InstallEngineActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(getString(R.string.almostDone))
                .setContentText(getString(R.string.EngineToDoInstall_msg))
                .setConfirmText(getString(R.string.EngineToDoInstall_confim))
                .setConfirmClickListener(dialog -> launchInstaller())
                .showCancelButton(true)
                .setCancelText(getString(R.string.dialog_cancel))
                .show();
    }

    private void launchInstaller() {
        // The file name must match the one passed to FileDownloader in onCreate, and the authority
        // must be a FileProvider authority declared for this app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(InstallEngineActivity.this, "ru.tortador.lab.thememanager.provider", new File(Constants.THEMES_PATH, "com.ibimuyu.lockscreen_2.0.30.apk"));

        try {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(uri);
            // setFlags replaces all flags; read permission on the content URI is what lets the
            // installer open the APK.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showManualInstallMessage();
        }
    }

    private void showManualInstallMessage() {
        DialogManager.showOnFailDownloadDialog(InstallEngineActivity.this, "\nActivityNotFoundException\nInstall manually");
    }

    protected void requestStoragePermission() {
        // With permission already granted the download starts at once; otherwise the answer
        // arrives asynchronously in onRequestPermissionsResult, which starts it only on a grant.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            startDownload();
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_engine);

        previewImage = (ImageView) findViewById(R.id.engine_gif);
        backButton = (ImageView) findViewById(R.id.goBack_EngineInstall);
        loadingText = (TextView) findViewById(R.id.engine_loadingEx);
        installButton = (Button) findViewById(R.id.engine_btn);

        previewImage.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        installButton.setOnClickListener(clickListener);

        previewPaths = new String[] {
                "engine/preview1.gif",
                "engine/preview2.gif",
                "engine/preview3.gif"
        };
        loadPreview();

        // The saved file name here is the one launchInstaller looks for.
        engineDownloader = new FileDownloader(this, ApiConfig.baseUrl + "engine/themes-engine.apk", "com.ibimuyu.lockscreen_2.0.30.apk", downloadListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The downloader belongs to this activity instance, so it is stopped together with it.
        engineDownloader.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == storagePermissionRequestCode)
        {
            // An empty result array, which Android reports when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            }
            else
            {
                DialogManager.showOnFailStoragePermissionDialog(InstallEngineActivity.this);
            }
        }
    }
}
