/*
 * Shows one chosen wallpaper, downloads it to local storage on request, then either reports the
 * saved file name or opens a popup to apply it. Intent extras give a title and relative paths,
 * which are joined to ApiConfig.baseUrl; the saved file name is built once and shared by the
 * downloader, the wallpaper setter and the share path. Both buttons go through the storage
 * permission check, and openPopupAfterDownload records which button was pressed so the download
 * callback can choose between the popup and a toast. The buttons stay unclickable while a download
 * runs and are re-enabled when it completes or fails.
 */
package ru.tortador.lab.thememanager.ui.activities.walls;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.Network.FileDownloader;
import ru.tortador.lab.thememanager.Network.FileDownloader.DownloadListener;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;

public class SetWallpaperActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and used three ways: passed to FileDownloader, and resolved against
     * Constants.THEMES_PATH when setting or sharing, so all three must agree. For example, title
     * "Sky" and link "walls/abc" give "Sky-abc.jpg".
     */
    private String fileName;
    /**
     * Compared in onRequestPermissionsResult to recognise this activity's storage request, and
     * passed to the failure dialog.
     */
    private int requestCode = 23;
    /**
     * Written by the click listener just before each permission check and read only in onComplete.
     */
    private boolean openPopupAfterDownload = false;
    /**
     * Held so a repeated showPopup dismisses the earlier window, and so popup item clicks can
     * close it.
     */
    private PopupWindow popupWindow;

    private ImageView backButton;
    private Button downloadButton;
    private Button setWallButton;

    private FileDownloader downloader;

    /**
     * Each terminal callback, complete or error, re-enables both buttons and restores the labels
     * that onProgress overwrote.
     */
    private DownloadListener downloadCallback = new DownloadListener() {
        @Override
        public void onComplete() {
            setButtonsClickable(true);
            downloadButton.setText(getString(R.string.downloadWall_opPreStart));
            setWallButton.setText(getString(R.string.downloadWall_setWall));
            if (openPopupAfterDownload) {
                showPopup();
            } else {
                Toast.makeText(SetWallpaperActivity.this, String.format(Locale.getDefault(), getString(R.string.downloadWall_saved), fileName), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProgress(String progress) {
            // Both labels show progress because either button may have started the download.
            downloadButton.setText(progress);
            setWallButton.setText(progress);
        }

        @Override
        public void onError(String message) {
            DialogManager.showOnFailDownloadDialog(SetWallpaperActivity.this, message);
            setButtonsClickable(true);
            downloadButton.setText(getString(R.string.downloadWall_opPreStart));
            setWallButton.setText(getString(R.string.downloadWall_setWall));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);

        Intent intent = getIntent();
        String wallTitle = intent.getStringExtra("clickedItem");
        String wallUrlEx = intent.getStringExtra("clickedItemLink");
        String wallPrevUrlEx = intent.getStringExtra("clickedItemPrev");
        intent.getIntExtra("clickedItemPos", 0);
        String fullWallUrl = ApiConfig.baseUrl + wallUrlEx;
        String prevWallUrl = ApiConfig.baseUrl + wallPrevUrlEx;

        // The last path segment of the link becomes part of the name, and ".jpg" is appended
        // whatever the source extension.
        fileName = wallTitle + "-" + new File(wallUrlEx).getName() + ".jpg";

        ImageView previewView = findViewById(R.id.igm_wall_prev);
        backButton = findViewById(R.id.igm_goBack_SetWall);
        downloadButton = findViewById(R.id.downloadBtnWall);
        setWallButton = findViewById(R.id.setWallBtn);

        backButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        setWallButton.setOnClickListener(clickListener);

        Log.i("SetWall", fullWallUrl);

        // Show the small preview first, then replace it with the full-size image
        Picasso.with(this).load(prevWallUrl).placeholder(R.drawable.splash).resize(0, getPreviewHeight()).into(previewView, new Callback() {
            @Override
            public void onSuccess() {
                Log.i("SetWall", "Downloading full size preview");
                // The full image is requested only after the preview has loaded, with no
                // placeholder, so the preview stays on screen until it is replaced. Width 0 in
                // resize lets Picasso keep the aspect ratio while matching the height.
                Picasso.with(SetWallpaperActivity.this).load(fullWallUrl).noPlaceholder().resize(0, getPreviewHeight()).into(previewView);
            }

            // If the preview fails, the full-size image is never requested.
            @Override
            public void onError() {

            }
        });

        // A single downloader is built per screen, and every press of either button calls start on
        // this same instance.
        downloader = new FileDownloader(this, fullWallUrl, fileName, downloadCallback);

    }

    /**
     * Buttons are disabled first so a second tap cannot start another download; the callback
     * re-enables them.
     */
    private void startDownload() {
        setButtonsClickable(false);
        downloader.start();
    }

    private void setButtonsClickable(boolean state) {
        downloadButton.setClickable(state);
        setWallButton.setClickable(state);
    }

    /**
     * Two thirds of the screen height; for example, a 1920 px tall display gives 1280.
     */
    private int getPreviewHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (displayMetrics.heightPixels / 1.5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled here because the callback writes to this activity's buttons and views.
        downloader.cancel();
    }

    private void checkStoragePermission() {
        // When permission is already granted, the download starts at once. Otherwise the answer
        // arrives in onRequestPermissionsResult, which starts the download if it is granted.
        switch (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            case PackageManager.PERMISSION_GRANTED: {
                startDownload();
                break;
            }
            default: {
                ActivityCompat.requestPermissions(SetWallpaperActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            }
        }
    }

    private void shareWallpaper() {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "ru.tortador.lab.thememanager.provider", new File(Constants.THEMES_PATH, fileName));

        // ACTION_ATTACH_DATA with an image type lets the user pick another app to use the picture,
        // for example as wallpaper; the read grant lets that app open the content URI.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("jpg", "image/*");
        startActivity(Intent.createChooser(intent, "Set as wa.."));
    }

    private void setAsWallpaper() {
        File wallFile = new File(Constants.THEMES_PATH, fileName);
        // Any exception while opening the file or setting the stream falls back to the share
        // chooser. Try-with-resources closes the stream either way.
        try (FileInputStream input = new FileInputStream(wallFile)) {
            WallpaperManager.getInstance(getApplicationContext())
                    .setStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            shareWallpaper();
        }
    }

    private void showPopup() {
        View view = createPopupView();

        // Only one popup is kept open at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        int[] location = new int[2];
        setWallButton.getLocationOnScreen(location);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Shown with bottom gravity and offsets of half the button width and the full button
        // height.
        popupWindow.showAtLocation(setWallButton, Gravity.BOTTOM, setWallButton.getWidth() / 2, setWallButton.getHeight());
    }

    private View createPopupView() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(this).inflate(R.layout.popup_shortcut, null);

        // The order matters: the click handler treats position 0 as automatic and position 1 as
        // manual.
        List<ThemesGson> list = new ArrayList<>();
        list.add(new ThemesGson(getString(R.string.setWall_Auto), ""));
        list.add(new ThemesGson(getString(R.string.setWall_Manual), ""));

        // bindItem is overridden so each row shows only the title.
        ThemeGridAdapter cardAdapter = new ThemeGridAdapter(this, list, R.layout.item_popup) {

            @Override
            public void bindItem(ThemeGridAdapter.GridViewHolder holder, int position) {
                ThemesGson themesGson = getItem(position);
                holder.titleView.setText(themesGson.title);
            }

        };

        RecyclerView recyclerView = view.findViewById(R.id.shortcutList);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 0: set the wallpaper directly and go home, 1: let another app set it
        cardAdapter.setOnItemClickListener((view1, position) -> {
            // The home screen is launched afterwards so the user sees the result. It is launched
            // even when setAsWallpaper has fallen back to the chooser.
            if (position == 0) {
                setAsWallpaper();

                if (popupWindow != null)
                    popupWindow.dismiss();

                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);

            } else if (position == 1) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                shareWallpaper();
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. An empty grantResults array, as when the request is
        // interrupted, counts as a denial.
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                DialogManager.showOnFailStoragePermissionDialog(this, this.requestCode);
            }
        }
    }

    /**
     * One listener serves all three views, which it tells apart by identity.
     */
    private View.OnClickListener clickListener = view -> {
        if (view == backButton) {
            finish();
        } else if (view == downloadButton) {
            openPopupAfterDownload = false;
            checkStoragePermission();
        } else if (view == setWallButton) {
            openPopupAfterDownload = true;
            checkStoragePermission();
        }
    };

}
