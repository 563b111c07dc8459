/*
 * Shows one theme's details from a JSON extra: preview images, title, an EMUI label, a like button
 * and a download button. A download click checks the storage permission, then starts the
 * Downloader service with the theme's JSON, URL and title. The service's progress, error, done and
 * cancel reports come back as local broadcasts whose actions are the theme title plus a suffix;
 * downloadReceiver turns them into button text, the install screen or closing. populateViews must
 * set themeTitle before onResume builds the receiver's filter from it, and onCreate runs first, so
 * that holds. Like status is loaded through a RESTQuick view model when signed in; otherwise a tap
 * offers sign-in, and a successful sign-in likes the theme.
 */
package ru.tortador.lab.thememanager.ui.activities.themes;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Downloader;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.NetworkException;
import ru.tortador.lab.thememanager.Managers.analytics.AnalyticsEvent;
import ru.tortador.lab.thememanager.Managers.billing.GoPremiumButton;
import ru.tortador.lab.thememanager.Managers.preferences.AuthManager;
import ru.tortador.lab.thememanager.Managers.preferences.DataSaverPrefs;
import ru.tortador.lab.thememanager.Managers.preferences.DownloadController;
import ru.tortador.lab.thememanager.Network.RESTQuick;
import ru.tortador.lab.thememanager.Network.RequestUrls;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ViewModel.FileSizeViewModel;
import ru.tortador.lab.thememanager.recycler.adapters.ThemePreviewAdapter;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

public class ThemeInstallActivity
        extends AppCompatActivity
{
    protected FloatingActionButton likeButton;
    String logTag = "ThemeInstall";
    /**
     * Request code for the storage permission; onRequestPermissionsResult acts only on results
     * carrying this code.
     */
    private int storagePermissionCode = 23;
    private boolean isEmoji = false;
    /**
     * Read from the launching intent; when true, populateViews opens the screen with the button
     * already in its finished state.
     */
    private boolean isBroadcastDone = false;
    /**
     * True only while progress broadcasts are arriving; the long-press handler opens the cancel
     * sheet only while it is set.
     */
    private boolean isDownloading = false;
    boolean dataSaverEnabled = false;
    /**
     * Request code for the sign-in activity, checked in onActivityResult.
     */
    private int loginRequestCode = 100;
    ThemesGson theme;
    private String downloadUrl;
    private String themeTitle;
    private TextView themeNameView;
    private TextView emuiSupportView;
    private Button downloadButton;
    private ImageView goBackButton;
    private RecyclerView previewList;
    private GoPremiumButton premiumButton;
    private AdManager adManager;

    private String clickedItemJson;
    /**
     * True means the next tap on the like button likes the theme, false means it unlikes it.
     */
    private boolean likeOnTap;

    /**
     * Matches only actions built from this theme's title, so reports for other themes' downloads
     * are ignored.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(themeTitle + "_InProg"))
            {
                // The progress text replaces the whole button label, including the size that
                // loadFileSize appended.
                String curProg = intent.getStringExtra("curProg");
                downloadButton.setText(curProg);
                isDownloading = true;
            }

            else if (intent.getAction().equals(themeTitle + "_OnError"))
            {
                // Clears the cancel option and lets the user try again; the receiver stays
                // registered, so a later progress broadcast sets it again.
                isDownloading = false;
                downloadButton.setClickable(true);
                downloadButton.setText(isEmoji ? R.string.emoji_down : R.string.download_onPreStart);
                String errCode = intent.getStringExtra("errorCode");

                // String.valueOf turns a missing errorCode extra into the text "null" rather than
                // failing.
                DialogManager.showOnFailDownloadDialog(ThemeInstallActivity.this, String.valueOf(errCode));

                FirebaseCrash.report(new NetworkException(theme.title + errCode));
            }

            else if (intent.getAction().equals(themeTitle + "_OnDone"))
            {
                isDownloading = false;
                // Unregisters so that later reports are ignored; the next onResume registers the
                // receiver again.
                LocalBroadcastManager.getInstance(ThemeInstallActivity.this).unregisterReceiver(downloadReceiver);
                Log.i("Downloader", "receive Broadcast on Done");
                downloadButton.setClickable(true);
                downloadButton.setText(getString(R.string.download_onSuccess));
                // From now on a tap reopens the install screen instead of starting another
                // download.
                downloadButton.setOnClickListener(doneClickListener);
                openInstallScreen();
            }

            //cancel download
            else if (intent.getAction().equals(themeTitle + "_OnCancel"))
            {
                // A cancelled download closes the screen rather than resetting the button.
                LocalBroadcastManager.getInstance(ThemeInstallActivity.this).unregisterReceiver(downloadReceiver);
                Log.i("Downloader", "receive Broadcast on cancel");
                finish();
            }
        }
    };

    /**
     * likeOnTap picks the action; likeTheme and unlikeTheme each flip it, so taps alternate.
     */
    private View.OnClickListener likeClickListener = view -> {
        if (likeOnTap)
        {
            Toast.makeText(this, R.string.theme_liked, Toast.LENGTH_SHORT).show();
            likeTheme();
        } else
            unlikeTheme();
    };

    /**
     * Any preview tap shows an ad; the tapped position is not used.
     */
    private ThemePreviewAdapter.OnPreviewClickListener previewListener = new ThemePreviewAdapter.OnPreviewClickListener() {
        @Override
        public void onPreviewClick(int pos) {
            adManager.showAd_noDelay();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view) {
            if (view == goBackButton)
                finish();
            else if (view == downloadButton) {
                onDownloadClick();
            }
        }
    };

    private View.OnClickListener doneClickListener = view -> openInstallScreen();

    /**
     * Keeps the raw JSON in clickedItemJson because startDownload forwards it to the service
     * unchanged. Missing boolean extras default to false.
     */
    private void loadThemeFromIntent(Intent intent)
    {
        clickedItemJson = intent.getStringExtra("clickedItem");

        TypeToken<ThemesGson> token = new TypeToken<ThemesGson>() {};
        Gson gson = new Gson();
        theme = gson.fromJson(clickedItemJson, token.getType());

        isEmoji = intent.getBooleanExtra("isEmoji", false);
        isBroadcastDone = intent.getBooleanExtra("IsBroadcastDone", false);
    }

    /**
     * Needs theme loaded and the views found. It also sets downloadUrl and themeTitle, which
     * startDownload and the receiver filter depend on.
     */
    private void populateViews()
    {
        String baseUrl = ApiConfig.baseUrl;
        int previewHeight = getPreviewHeight();
        // Data-saver mode shows thumbnails and normal mode shows full screenshots.
        String[] shotsArray = dataSaverEnabled ? theme.getThumbArray() : theme.getShotsArray();

        // Local class, so it reads previewHeight, theme and dataSaverEnabled from the enclosing
        // scope.
        class SimpleAdapter extends ThemePreviewAdapter<String[], String> {

            SimpleAdapter(Context context, String[] items, int layout) {
                super(context, items, layout);
            }

            @Override
            public RecyclerView.ViewHolder onCreateHolder(View view, int viewType) {
                return new ViewHolder(view);
            }

            public String getItem(int position) {
                return items[position];
            }

            @Override
            public void setItems(String[] newItems) {
                this.items = newItems;
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return items.length;
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ViewHolder viewHolder = (ViewHolder) holder;
                String shot;
                try {
                    // Always tries the thumbnail first, even when the items are full shots, and
                    // falls back to the item itself when the thumbnail array is shorter. Example:
                    // 3 thumbnails and 5 shots, position 4 throws and binds shots[4].
                    shot = theme.getThumbArray()[position];
                } catch (ArrayIndexOutOfBoundsException e) {
                    shot = getItem(position);
                }
                // A width of 0 makes Picasso keep the aspect ratio at the fixed height; NO_CACHE
                // stops these images from filling the memory cache.
                Picasso.with(context).load(ApiConfig.baseUrl + shot).placeholder(R.drawable.layglow).memoryPolicy(MemoryPolicy.NO_CACHE).resize(0, previewHeight)
                        .into(viewHolder.image, new Callback.EmptyCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                // Thumbnail loaded, now load the full screenshot unless thumbnails only are shown
                                if (viewHolder.image != null && !dataSaverEnabled)
                                    try {
                                        // getAdapterPosition can be -1 once the holder is unbound;
                                        // the out-of-range index lands in the catch and the
                                        // thumbnail simply stays.
                                        Picasso.with(context).load(ApiConfig.baseUrl + theme.getShotsArray()[holder.getAdapterPosition()]).noPlaceholder().resize(0, previewHeight).into(viewHolder.image);
                                    } catch (Exception e) {
                                        Log.i(logTag, "Unable to load second preview.");
                                    }
                            }
                        });
            }

        }

        SimpleAdapter adapter = new SimpleAdapter(this, shotsArray, R.layout.preview_card);
        adapter.setOnPreviewClickListener(previewListener);

        previewList.setAdapter(adapter);

        themeNameView.setText(theme.title);
        emuiSupportView.setText(getEmuiSupportText());
        // Base label only; loadFileSize later appends the size to whatever text is set here.
        downloadButton.setText(R.string.download_onPreStart);

        if (isEmoji)
        {
            likeButton.setVisibility(View.GONE);
            downloadButton.setText(R.string.emoji_down);
        }

        downloadUrl = baseUrl + theme.link;
        themeTitle = theme.title;

        downloadButton.setClickable(true);
        downloadButton.setOnClickListener(clickListener);
        // Runs after the listener is set, so its doneClickListener replaces the download action.
        if (isBroadcastDone)
        {
            Log.i("Downloader", "Seems than theme was downloaded as root received on done broadcast of this theme");
            downloadButton.setClickable(true);
            downloadButton.setText(getString(R.string.download_onSuccess));
            downloadButton.setOnClickListener(doneClickListener);
        }

        if (!isEmoji) setupLikeButton();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details__activitity);

        // The theme must be parsed before populateViews and the analytics event read it.
        loadThemeFromIntent(getIntent());
        themeNameView = (TextView) findViewById(R.id.txt_theme_name);
        downloadButton = (Button) findViewById(R.id.bt_download);
        goBackButton = (ImageView) findViewById(R.id.igmGobackDetails);
        emuiSupportView = (TextView) findViewById(R.id.txt_themes_emuiSupport);
        likeButton = (FloatingActionButton) findViewById(R.id.floatingLike);
        previewList = (RecyclerView) findViewById(R.id.recycler_engine);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ThemeInstallActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        previewList.setLayoutManager(layoutManager);

        goBackButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        // Returning false when no download is running lets the press fall through to normal
        // handling.
        downloadButton.setOnLongClickListener(view -> {
            if (isDownloading) {
                BottomSheetDialog dialog = new BottomSheetDialog(this);
                dialog.setCanceledOnTouchOutside(true);
                View viewDialog = getLayoutInflater().inflate(R.layout.bottom_sheet_long_click, null);

                viewDialog.findViewById(R.id.bottom_sheet_cancel).setOnClickListener(vw -> {
                    dialog.dismiss();
                    // Only asks the controller to cancel; the screen closes when the cancel
                    // broadcast reaches the receiver.
                    DownloadController.getInstance().cancelDownload();
                });

                dialog.setContentView(viewDialog);
                dialog.show();
                return true;
            }
            return false;
        });

        // Read before populateViews, which uses it to choose thumbnails or full shots.
        dataSaverEnabled = DataSaverPrefs.isEnabled(this);

        populateViews();  //Add theme preview pictures
        // Called after populateViews, so the size is appended to the label populateViews set.
        loadFileSize();  //Set Theme Size

        Button button = (Button) findViewById(R.id.goPremBtn);
        this.premiumButton = new GoPremiumButton(this, button, GoPremiumButton.DEFAULT);

        this.adManager = new AdManager(this, AdManager.THEME_ACTIVITY);

        new AnalyticsEvent("Themes", theme.title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the screen is closed before a done or cancel broadcast has
        // unregistered the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // The filter uses themeTitle as it stands before the new intent is read; onResume, which
        // follows onNewIntent, replaces this registration using the title populateViews sets
        // below.
        IntentFilter filter = new IntentFilter(themeTitle + "_InProg");
        filter.addAction(themeTitle + "_OnError");
        filter.addAction(themeTitle + "_OnDone");
        filter.addAction(themeTitle + "_OnCancel");

        LocalBroadcastManager.getInstance(ThemeInstallActivity.this).registerReceiver(downloadReceiver, filter);

        //Reload theme from the new intent
        loadThemeFromIntent(intent);
        populateViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        if (requestCode == storagePermissionCode)
        {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startDownload();
            }
            else DialogManager.showOnFailStoragePermissionDialog(this, storagePermissionCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(themeTitle + "_InProg");
        filter.addAction(themeTitle + "_OnError");
        filter.addAction(themeTitle + "_OnDone");
        filter.addAction(themeTitle + "_OnCancel");

        // Drops the earlier registration first, so each resume leaves exactly one.
        LocalBroadcastManager.getInstance(ThemeInstallActivity.this).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(ThemeInstallActivity.this).registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the premium button whenever the screen leaves view; premiumButton is null if
        // onCreate has not reached its creation.
        if(premiumButton != null) premiumButton.hide();
    }

    //Http request like theme
    private void likeTheme()
    {
        // The icon and state flip before the request is sent. getCurrentUser() must be non-null,
        // and this is reached only through the signed-in listener or after a successful sign-in.
        likeOnTap = false;
        likeButton.setImageResource(R.drawable.like_with_fill);

        new RESTQuick(getApplication(), RequestUrls.addLikeUrl(FirebaseAuth.getInstance().getCurrentUser().getUid(), theme.folder));
    }
    //Http request unlike theme
    private void unlikeTheme()
    {
        likeOnTap = true;
        likeButton.setImageResource(R.drawable.like_no_fill);

        new RESTQuick(getApplication(), RequestUrls.removeLikeUrl(FirebaseAuth.getInstance().getCurrentUser().getUid(), theme.folder));
    }

    private void startDownload()
    {
        // The ad is shown first; the service is started right after, in the same call.
        adManager.showAd();

        // Stays unclickable until the done or error broadcast re-enables it; the receiver writes
        // progress text in the meantime.
        downloadButton.setClickable(false);
        downloadButton.setText(getString(R.string.download_start));

        //Start download and install on Service
        Intent intent = new Intent(ThemeInstallActivity.this, Downloader.class);
        intent.putExtra("JSON_EXTRA", clickedItemJson);
        intent.putExtra("URL_EXTRA", downloadUrl);
        intent.putExtra("FILEN_EXTRA", themeTitle);
        intent.putExtra("isEmoji", isEmoji);
        startService(intent);
    }

    /**
     * Preview height is two thirds of the screen height, e.g. 1920 px gives 1280 px.
     */
    private int getPreviewHeight()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;

        return (int) (screenHeight / 1.5);
    }

    private void openInstallScreen()
    {
        //Clear notification by ID of theme
        NotificationManagerCompat.from(this).cancel(themeTitle.hashCode());

        Intent intent = new Intent(ThemeInstallActivity.this, InstallScrollActivity.class);
        intent.putExtra("title", theme.title);
        intent.putExtra("isEmoji", isEmoji);
        startActivity(intent);
    }

    /**
     * Any type not listed, including differently cased values, gives an empty label.
     */
    private String getEmuiSupportText()
    {
        String emuiString = "";
        String type = theme.type;

        if (type.equals("EMUI5")) {
            emuiString = "For EMUI 5 / EMUI 8";
        } else if (type.equals("EMUI4")) {
            emuiString = "For EMUI4 / EMUI5 / EMUI8";
        } else if (type.equals("EMUI4Only")) {
            emuiString = "For EMUI4";
        } else if (type.equals("EMUI3")) {
            emuiString = "For EMUI3 / EMUI4 / EMUI5 / EMUI8";
        } else if (type.equals("EMUI3Only")) {
            emuiString = "For EMUI3";
        }

        return emuiString;
    }

    protected void setupLikeButton()
    {
        // This listener stays only in the signed-in branch; the other branch replaces it with the
        // sign-in prompt.
        likeButton.setOnClickListener(likeClickListener);

        if (AuthManager.isSignedIn())
        {
            // Hidden until the liked status arrives; keying the view model by theme.folder gives
            // each theme its own instance in this screen's store.
            likeButton.setVisibility(View.GONE);
            ViewModelProviders.of(this, new RESTQuick.RESTQuickFactory(getApplication(), RequestUrls.isThemeLikedUrl(AuthManager.getCurrentUser().getUid(),
                    theme.folder))).get(theme.folder, RESTQuick.class).getResult().observe(this, isLiked -> {
                // A null result leaves the button hidden. The status only sets the icon and what the
                // next tap does; it sends nothing.
                if (isLiked != null)
                {
                    likeButton.setVisibility(View.VISIBLE);
                    likeOnTap = !isLiked;
                    likeButton.setImageResource(isLiked ? R.drawable.like_with_fill : R.drawable.like_no_fill);
                }
            });
        }
        else
        {
            likeButton.setVisibility(View.VISIBLE);
            // Not signed in: a tap only offers sign-in. onActivityResult restores
            // likeClickListener after a successful sign-in.
            likeButton.setOnClickListener(view -> {
                SweetAlertDialog loginDialog = new SweetAlertDialog(this)
                        .setTitleText(getString(R.string.log_in))
                        .setContentText(getString(R.string.login_msg))
                        .setCancelText(getString(R.string.EngineShow_leave))
                        .setConfirmText(getString(R.string.EngineShow_cont))
                        .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                        .setConfirmClickListener(dialog -> {
                            startActivityForResult(AuthManager.getSignInIntent(), loginRequestCode);
                            dialog.dismissWithAnimation();
                        });
                loginDialog.setCancelable(true);
                loginDialog.show();
            });
        }
    }

    protected void loadFileSize()
    {
        FileSizeViewModel viewModel = ViewModelProviders.of(this, new FileSizeViewModel.FileSizeViewModelFactory(getApplication(), ApiConfig.baseUrl + theme.link)).get(FileSizeViewModel.class);
        // Appends to the label current at the time, e.g. "Download" becomes "Download (12 MB)";
        // each new value emitted appends once more.
        viewModel.getSizeData().observe(this, sizeText -> downloadButton.setText(String.format("%s (%s)", downloadButton.getText(), sizeText)));
    }

    /**
     * Overridden by ThemesEngineInstallActivity, which first requires the engine app to be
     * installed.
     */
    protected void onDownloadClick()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            startDownload();
        }
        else
        {
            // Permission is not granted, request it
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in result is handled; a cancelled or failed sign-in leaves the sign-in
        // prompt in place.
        if (requestCode == loginRequestCode)
        {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                // Load liked themes after login
                new RESTQuick(getApplication(), RequestUrls.likedThemesUrl(FirebaseAuth.getInstance().getCurrentUser().getUid()));
                // Replaces the sign-in prompt listener, then likes at once, since the tap that led
                // here was a like.
                likeButton.setOnClickListener(likeClickListener);
                likeTheme();
            }
        }
    }
}
