/*
 * Shows one font passed in as JSON through the intent, lets the user download its file and then
 * open the install steps, and lets a signed-in user like it. onCreate reads the FontData first,
 * and the downloader, title and preview are all built from it. A tap on the download button checks
 * the storage permission and starts the FileDownloader. Its listener writes progress into the
 * button text and, on completion, swaps in the install listener. The liked field holds the like
 * state: setupLikeButton sets it from the server's reply, each tap flips it, and each flip sends
 * one request through RESTQuick.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.Classes.FontData;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.billing.GoPremiumButton;
import ru.tortador.lab.thememanager.Managers.preferences.AuthManager;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.Network.FileDownloader;
import ru.tortador.lab.thememanager.Network.RESTQuick;
import ru.tortador.lab.thememanager.Network.RequestUrls;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

public class FontsDataInstallActivity extends AppCompatActivity {

    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 22;
    /**
     * Intent extra key under which the caller puts the font as a JSON string; readFontData parses
     * it back with Gson.
     */
    public static String fontDataExtraKey = "FONT_DATA_FontsDataInstallActivity";


    private FontData fontData;
    private FileDownloader downloader;
    private Button getFontButton;
    private GoPremiumButton proButtonManager;
    private AdManager adManager;
    private FloatingActionButton likeButton;
    /**
     * Picks what the next tap on the like button does: true makes likeClickListener call
     * unlikeFont, false makes it call likeFont, and each of those sets this field to the opposite
     * value.
     */
    private boolean liked;
    /**
     * Request code for the sign-in screen started from the dialog in setupLikeButton;
     * onActivityResult handles only results carrying this value.
     */
    private int requestCode = 100;


    /**
     * First listener on the download button. onComplete replaces it with installClickListener, so
     * later taps open the install steps instead of downloading again.
     */
    private View.OnClickListener getFontClickListener = v -> {
        if (v == getFontButton) downloadWithPermission();
    };

    /**
     * Reports on the FileDownloader built in onCreate, and every callback writes to getFontButton,
     * so the button text shows the download's state.
     */
    private FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
        @Override
        public void onComplete() {
            // Makes the button clickable again after startDownload disabled it, as onError does.
            getFontButton.setClickable(true);
            getFontButton.setText(getString(R.string.download_onSuccess_Font));
            getFontButton.setOnClickListener(installClickListener);
        }

        @Override
        public void onProgress(String progress) {
            // The progress string is appended after the label with a single space.
            getFontButton.setText(getString(R.string.download_onUpdate) + " " + progress);
        }

        @Override
        public void onError(String error) {
            // The button keeps getFontClickListener here, so the next tap goes through
            // downloadWithPermission and starts the download again from the beginning.
            getFontButton.setClickable(true);
            DialogManager.showOnFailDownloadDialog(FontsDataInstallActivity.this, error);
        }
    };
    /**
     * Set only by onComplete, after which taps open the install steps.
     */
    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == getFontButton) {
                openInstallScroll();
            }
        }
    };


    private View.OnClickListener likeClickListener = v -> {
        if (liked) {
            Toast.makeText(FontsDataInstallActivity.this, R.string.theme_liked, Toast.LENGTH_SHORT).show();
            unlikeFont();
        } else {
            likeFont();
        }
    };


    /**
     * The like listener is attached only on the signed-in path of setupLikeButton or after a
     * successful sign-in, which keeps getCurrentUser non-null here.
     */
    private void unlikeFont() {
        liked = false;
        likeButton.setImageResource(R.drawable.like_with_fill);
        // The RESTQuick instance is not stored; only its construction is used.
        new RESTQuick(getApplication(), RequestUrls.likeFontUrl(FirebaseAuth.getInstance().getCurrentUser().getUid(), fontData.getFolder()));
    }

    /**
     * Sets liked to true and shows like_no_fill, then sends one request built from the user's uid
     * and the font's folder.
     */
    private void likeFont() {
        liked = true;
        likeButton.setImageResource(R.drawable.like_no_fill);
        new RESTQuick(getApplication(), RequestUrls.unlikeFontUrl(FirebaseAuth.getInstance().getCurrentUser().getUid(), fontData.getFolder()));
    }

    /**
     * With no extra present, json is null and Gson returns null, and onCreate then fails at its
     * first use of fontData.
     */
    private FontData readFontData() {
        Gson gson = new Gson();
        String json = getIntent().getStringExtra(fontDataExtraKey);
        return gson.fromJson(json, new TypeToken<FontData>() {}.getType());
    }

    /**
     * Two thirds of the screen height, e.g. 1920 px gives 1280. Picasso gets 0 as the width in
     * onCreate, so the width follows the image's aspect ratio.
     */
    private int getPreviewHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (displayMetrics.heightPixels / 1.5);
    }

    private void openInstallScroll() {
        Intent intent = new Intent(this, InstallScrollActivity.class);
        // The install steps screen learns from the isFont extra that it is showing font steps.
        intent.putExtra("isFont", true);
        startActivity(intent);
    }

    /**
     * Starts the download at once only if the permission is already granted; otherwise it asks for
     * it with PERMISSION_WRITE_EXTERNAL_STORAGE and returns without starting.
     */
    private void downloadWithPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * The button stays unclickable until onComplete or onError re-enables it, so repeated taps
     * cannot start a second download.
     */
    private void startDownload() {
        downloader.start();
        getFontButton.setClickable(false);
        adManager.showAd();
    }

    /**
     * Signed in: the button stays hidden until the like status arrives through a RESTQuick
     * ViewModel scoped to this activity. Not signed in: the tap listener is replaced by a dialog
     * that offers to sign in.
     */
    protected void setupLikeButton() {
        likeButton.setOnClickListener(likeClickListener);
        if (AuthManager.isSignedIn()) {
            likeButton.setVisibility(View.GONE);
            RESTQuick.RESTQuickFactory restQuickFactory = new RESTQuick.RESTQuickFactory(getApplication(), RequestUrls.fontLikeStatusUrl(AuthManager.getCurrentUser().getUid(), fontData.getFolder()));
            ViewModelProviders.of(this, restQuickFactory).get(RESTQuick.class).getResult().observe(this, result -> {
                // Shows the server's state without sending a request (liked: a tap likes the font).
                likeButton.setVisibility(View.VISIBLE);
                // Traced: a result of true sets liked to false and shows like_with_fill, so the
                // next tap calls likeFont.
                liked = !result;
                likeButton.setImageResource(result ? R.drawable.like_with_fill : R.drawable.like_no_fill);
            });
        } else {
            likeButton.setVisibility(View.VISIBLE);
            // Not signed in: offer to sign in before liking
            likeButton.setOnClickListener(v -> new SweetAlertDialog(this)
                    .setTitleText(getString(R.string.log_in))
                    .setContentText(getString(R.string.login_msg))
                    .setCancelText(getString(R.string.EngineShow_leave))
                    .setConfirmText(getString(R.string.EngineShow_cont))
                    .showCancelButton(true)
                    .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                    .setConfirmClickListener(dialog -> {
                        // The sign-in result comes back to onActivityResult with requestCode 100.
                        startActivityForResult(AuthManager.getSignInIntent(), requestCode);
                        dialog.dismissWithAnimation();
                    }).show());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            IdpResponse.fromResultIntent(data);
            // On success it sends the createUrl request for the new user and puts
            // likeClickListener back in place of the dialog listener. It then calls unlikeFont,
            // which sets liked to false and sends its request.
            if (resultCode == RESULT_OK) {
                new RESTQuick(getApplication(), RequestUrls.createUrl(FirebaseAuth.getInstance().getCurrentUser().getUid()));
                likeButton.setOnClickListener(likeClickListener);
                unlikeFont();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_data_install);


        // Must run first: the downloader, title, preview and like status all read fontData.
        fontData = readFontData();

        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(v -> {
            onBackPressed();
        });

        TextView title = findViewById(R.id.font_install_title);
        ImageView preview = findViewById(R.id.font_install_preview);
        getFontButton = findViewById(R.id.font_install_getfont);
        likeButton = findViewById(R.id.floatingLike);
        // Starts with getFontClickListener; onComplete later replaces it.
        getFontButton.setOnClickListener(getFontClickListener);

        Button proButton = findViewById(R.id.font_install_pro);
        proButtonManager = new GoPremiumButton(this, proButton, GoPremiumButton.DEFAULT);

        adManager = new AdManager(this, AdManager.FONT_INSTALL_ACTIVITY);
        // The file is saved as the font title plus ".hwt", fetched from the API base URL plus the
        // font's link.
        downloader = new FileDownloader(this, ApiConfig.baseUrl + fontData.getLink(), fontData.getTitle() + ".hwt", downloadListener);
        title.setText(fontData.getTitle());
        Picasso.with(this).load(ApiConfig.baseUrl + fontData.getScreen()).placeholder(R.drawable.layglow).resize(0, getPreviewHeight()).into(preview);


        // Runs last because it needs both likeButton and fontData.
        setupLikeButton();
    }

    /**
     * Releases the premium button at destroy, since it is created only in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (proButtonManager != null)  proButtonManager.release();
    }
}
