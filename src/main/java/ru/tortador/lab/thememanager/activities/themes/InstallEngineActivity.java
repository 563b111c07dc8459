/*
 * Downloads a fixed engine APK from the current server, then offers to hand it to the system
 * package installer. While the user decides, it shows a preview GIF picked at random from three
 * server paths, and tapping the preview picks again. The download starts only after write-storage
 * permission is granted; the DownloadFile callback then restores the button and opens a
 * confirmation dialog whose confirm action launches the installer. The APK file name passed to
 * DownloadFile and the one installEngine reads from Constants.THEMES_PATH must stay identical, or
 * the installer is pointed at a different file.
 */
package ru.tortador.lab.thememanager.activities.themes;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.util.Random;

import ru.tortador.lab.thememanager.Asyn.DownloadFile;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.NetworkException;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.R;

public class InstallEngineActivity extends AppCompatActivity {

    private DownloadFile downloadFile;
    private ImageView preview, goBack;
    private TextView textView;
    private Button button;
    /**
     * Relative preview paths; loadGif prefixes each with RunnableManager.getCurrentServer.
     */
    private String[] previews;
    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult ignores
     * results that carry any other value.
     */
    private int STORAGE_PERMISSION_CODE = 23;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the preview loads another random GIF, which may be the same one again.
            if(view == preview){
                loadGif();
            } else if (view == button) {
                requestPermissions();
            } else if (view == goBack) {
                finish();
            }
        }
    };

    /**
     * Both outcomes make the button clickable again after startDownload disabled it; the error
     * path also resets the button text, which progress updates had overwritten.
     */
    private DownloadFile.Callback callback = new DownloadFile.Callback() {
        @Override
        public void onUpdateProgress(String progress) {
            button.setText(getString(R.string.download_onUpdate) + " " + progress);
        }

        @Override
        public void onError(String errorCode) {
            button.setClickable(true);
            button.setText(R.string.EngineToDoInstall_confim);
            DialogManager.showOnFailDownloadDialog(InstallEngineActivity.this, String.valueOf(errorCode));
            // Each failed download is also sent to Firebase as a non-fatal NetworkException report
            // tagged with the error code.
            FirebaseCrash.report(new NetworkException("Themes Engine " + errorCode));
        }

        @Override
        public void onDownloaded() {
            button.setClickable(true);
            showInstallEngineDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_engine);

        preview = (ImageView) findViewById(R.id.engine_gif);
        goBack = (ImageView) findViewById(R.id.goBack_EngineInstall);
        textView = (TextView) findViewById(R.id.engine_loadingEx);
        button = (Button) findViewById(R.id.engine_btn);

        preview.setOnClickListener(onClickListener);
        goBack.setOnClickListener(onClickListener);
        button.setOnClickListener(onClickListener);

        previews = new String[]{
                RunnableManager.preview0,
                RunnableManager.preview1,
                RunnableManager.preview2};

        // The first preview is requested before the download is set up, so the GIF loads while the
        // user reads the screen.
        loadGif();
        downloadFile = new DownloadFile(this,
                RunnableManager.getCurrentServer() + "engine/themes-engine.apk",
                "com.ibimuyu.lockscreen_2.0.30.apk",
                callback);
    }

    private void loadGif() {
        textView.setText(R.string.EngineInstall_msg_prev_loading);

        Glide.with(this)
                .asGif()
                .load(RunnableManager.getCurrentServer() + previews[new Random().nextInt(previews.length)])
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        Toast.makeText(InstallEngineActivity.this, "Something went wrong, while getting an example...", Toast.LENGTH_SHORT).show();
                        // Returning false lets Glide go on with its usual failure handling on the
                        // target after the toast.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable gifDrawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The loading message is replaced only once a GIF has actually arrived;
                        // after a failure it stays as the loading text.
                        textView.setText(R.string.EngineInstall_msg_prev);
                        return false;
                    }
                })
                .into(preview);
    }

    private void startDownload() {
        // The button is disabled before the download starts, so taps made during the download
        // cannot start a second one.
        button.setClickable(false);
        downloadFile.runDownload();
    }

    protected void requestPermissions(){
        int permission_check = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission_check == PackageManager.PERMISSION_GRANTED){
            startDownload();
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Make sure it's our original storage permission request
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty grantResults array, which comes back when the prompt is cancelled, is
            // handled like a refusal.
            if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                DialogManager.showOnFailStoragePermissionDialog(InstallEngineActivity.this);
            }
        }
    }

    /**
     * Shown only after a finished download; cancelling leaves the activity open, and the button
     * can then start another download.
     */
    private void showInstallEngineDialog(){
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(getString(R.string.almostDone))
                .setContentText(getString(R.string.EngineToDoInstall_msg))
                .setConfirmText(getString(R.string.EngineToDoInstall_confim))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        installEngine();
                    }
                })
                .showCancelButton(true)
                .setCancelText(getString(R.string.dialog_cancel))
                .show();
    }

    private void installEngine() {
        // The name must match the one passed to DownloadFile in onCreate.
        File file = new File(Constants.THEMES_PATH, "com.ibimuyu.lockscreen_2.0.30.apk");
        // The authority string must match a FileProvider declared by the app, or getUriForFile
        // throws instead of returning a content URI.
        Uri apkUri = FileProvider.getUriForFile(this, "ru.tortador.lab.thememanager.provider", file);
        try {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            // The installer needs read access to the content URI, because the file belongs to this
            // app.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            // finish runs only when the installer started; if no activity handles the intent, this
            // screen stays open and shows the error dialog.
            finish();
        } catch (ActivityNotFoundException e){
            showActivityNotFoundException();
        }
    }

    private void showActivityNotFoundException(){
        DialogManager.showOnFailDownloadDialog(this, getString(R.string.download_error) + "\nActivityNotFoundException\nInstall manually");
    }

}
