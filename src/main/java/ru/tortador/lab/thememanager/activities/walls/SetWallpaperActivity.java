/*
 * Shows a preview of one wallpaper, passed in as a JSON extra, and downloads that same image once
 * storage permission is held. After the download finishes it opens a system chooser with
 * ACTION_ATTACH_DATA, so the user can pick an app to apply the file. getData sets the URL and file
 * name that the DownloadFile is built from, and onDestroy disables it.
 */
package ru.tortador.lab.thememanager.activities.walls;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;

import ru.tortador.lab.thememanager.Asyn.DownloadFile;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.R;

public class SetWallpaperActivity extends AppCompatActivity {
    Button btn;
    ImageView goBack;

    private DownloadFile downloadFile;

    ThemesGson clickedItem;
    String filePath;
    String fileName;
    String downloadURl;

    private int STORAGE_PERMISSION_CODE = 23;

    /**
     * Unlike the theme screen, progress is shown as the raw text, and an error leaves the last
     * progress text on the button.
     */
    private DownloadFile.Callback callback = new DownloadFile.Callback() {
        @Override
        public void onUpdateProgress(String progress) {
            btn.setText(progress);
        }

        @Override
        public void onError(String errorCode) {
            DialogManager.showOnFailDownloadDialog(SetWallpaperActivity.this, errorCode);
            btn.setClickable(true);
        }

        @Override
        public void onDownloaded() {
            btn.setText(getString(R.string.downloadWall_onSuccess));
            // The listener is not swapped here, so a later tap runs the permission check and
            // download again.
            btn.setClickable(true);
            setWallNew();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == goBack) {
                finish();
            } else if (v == btn) {
                requestPermission();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        // Must come before the DownloadFile is built, since it sets downloadURl and fileName.
        getData();

        ImageView wallpaper_preview = (ImageView) findViewById(R.id.igm_wall_prev);
        goBack = (ImageView) findViewById(R.id.igm_goBack_SetWall);
        btn = (Button) findViewById(R.id.set_button);

        goBack.setOnClickListener(onClickListener);
        btn.setOnClickListener(onClickListener);

        Picasso.with(this).load(RunnableManager.getCurrentUrl(clickedItem.screen)).placeholder(R.drawable.placeholder).resize(0, adjustSize()).into(wallpaper_preview);

        downloadFile = new DownloadFile(this, downloadURl, fileName, callback);
    }

    private void startDownload() {
        downloadFile.runDownload();
        // Clickability comes back only through onError or onDownloaded.
        btn.setClickable(false);
    }

    private int adjustSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        return ((int) (height / 1.5));
    }

    private void getData() {
        Gson gson = new Gson();
        TypeToken<ThemesGson> token = new TypeToken<ThemesGson>() {
        };
        String jsonString = getIntent().getStringExtra("clickedItem");
        // Defaults to 0 when the extra is missing; it only feeds the file name.
        int position = getIntent().getIntExtra("clickedItemPos", 0);
        this.clickedItem = gson.fromJson(jsonString, token.getType());
        // The download URL is the preview URL, so the saved file is the image being shown.
        downloadURl = RunnableManager.getCurrentUrl(this.clickedItem.screen);
        filePath = "/WallpaperManager";
        // E.g. type "Nature", title "Sea" and position 3 give "Nature-Sea-3.jpg".
        fileName = clickedItem.type + "-" + clickedItem.title + "-" + position + ".jpg";
    }


    private void requestPermission() {
        int permission_check = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission_check == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first result is read because a single permission was requested; an empty
            // array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                DialogManager.showOnFailStoragePermissionDialog(this);
            }
        }
    }

    void setWall() {
        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
        setAs.setType("image/jpg");
        // The path is the external storage root plus filePath and fileName.
        setAs.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().getPath() + filePath + "/" + this.fileName), "image/jpg");
        setAs.putExtra("mimeType", "image/jpg");
        startActivity(Intent.createChooser(setAs, "Set Image As"));
    }

    private void setWallNew() {
        File file = new File(Constants.THEMES_PATH, this.fileName);
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("jpg", "image/*");
        // The chooser lets the user pick which app receives the image.
        startActivity(Intent.createChooser(intent, "Set as wa.."));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the download, whose callbacks touch this screen.
        downloadFile.disableDownload();
    }
}
