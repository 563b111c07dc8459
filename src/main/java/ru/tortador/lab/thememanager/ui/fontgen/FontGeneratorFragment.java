/*
 * Builds a font package from a TTF file the user picks. The test button checks the storage
 * permission, opens a file picker limited to .ttf names, and copies the chosen file to a fixed
 * name under Constants.generatedPathFont. A WebView then renders the typed name in that font. The
 * next button first switches to the second step and shows an ad; pressed again, it runs
 * ThemePackager with the typed name and a bitmap of the preview. When packaging finishes, the
 * fragment pops the back stack and opens InstallScrollActivity with a font flag. Each view
 * creation also adds one to a usage counter in Firebase.
 */
package ru.tortador.lab.thememanager.ui.fontgen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.tasks.ThemePackager;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

/**
 * View references are filled in onCreateView and used by the listener fields. fontSelected and
 * generating together decide what a next-button press does.
 */
public class FontGeneratorFragment extends Fragment {

    /**
     * Taken from the container in onCreateView, so it is null before the view exists.
     */
    private Context context;

    private Button testButton;
    private Button nextButton;
    private WebView previewWebView;
    private ViewFlipper flipper;
    private EditText nameInput;

    /**
     * Becomes true only in onActivityResult after a path is accepted and copied. Until then,
     * next-button presses are ignored.
     */
    private boolean fontSelected = false;
    /**
     * While false, the next press only advances to the second screen. Once true, every next press
     * starts packaging.
     */
    private boolean generating = false;

    /**
     * Shared by requestPermissions and the failure dialog, so onRequestPermissionsResult can
     * recognize the answer to either.
     */
    private int permissionRequestCode = 22;

    /**
     * Stays null until the user types something; generateFont passes whatever value it holds at
     * that moment.
     */
    private String fontName;

    private AdManager adManager;
    private DatabaseReference dbRef;
    private SweetAlertDialog progressDialog;


    /**
     * Clicks from the test button always go through the permission check. Clicks from the next
     * button do nothing before a font is chosen. The first valid press shows an ad, flips to child
     * 1, relabels the button and sets generating. Every later press calls generateFont.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == testButton) {
                requestPermissionAndPick();
            } else if (v == nextButton && fontSelected) {
                if (generating) {
                    generateFont();
                } else {
                    adManager.showAd_noDelay();
                    flipper.setDisplayedChild(1);
                    nextButton.setText(getString(R.string.fontGenerator1_ButtonGenerate));
                    generating = true;
                }
            }
        }
    };

    /**
     * progressDialog is always set here, because generateFont calls showProgressDialog before it
     * starts the packager.
     */
    private ThemePackager.CompletionListener generatorCallback = new ThemePackager.CompletionListener() {
        @Override
        public void onPackagingDone() {
            // A fragment whose screen was left while packaging has no activity to go on from.
            if (!isAdded()) return;

            progressDialog.dismissWithAnimation();
            getActivity().getFragmentManager().popBackStack();
            // The install screen receives isFont=true, so it opens in its font mode rather than
            // its theme mode.
            getActivity().startActivity(new Intent(getActivity(), InstallScrollActivity.class).putExtra("isFont", true));
        }
    };

    /**
     * Every change to the name field reloads the preview, so the WebView always shows the current
     * text.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updatePreview(charSequence.toString());
            // fontName holds the typed text, which generateFont hands to ThemePackager.
            fontName = charSequence.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * A missing value counts as 0, so the first recorded visit writes 1 and a stored 5 becomes 6.
     * Read errors are ignored.
     */
    ValueEventListener statsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            int startActivityCounter = 0;

            if (dataSnapshot.getValue() != null) {
                startActivityCounter = dataSnapshot.getValue(int.class);
            }
            dbRef.child("data").child("Activities").child("FontGenActivity").setValue(startActivityCounter + 1);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    public static FontGeneratorFragment newInstance() {
        return new FontGeneratorFragment();
    }

    /**
     * The bitmap height is the content height scaled to screen pixels and rounded. For example, a
     * height of 400 at scale 2.0 gives 800.5, which becomes 800. The width is the view's current
     * width. Any exception returns null, for instance when a zero width makes createBitmap throw,
     * and that null is passed on to setPreview.
     */
    private Bitmap captureWebView(WebView wv) {
        try {
            float scale = wv.getScale();
            int height = (int) (wv.getContentHeight() * scale + 0.5D);
            Bitmap bitmap = Bitmap.createBitmap(wv.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            wv.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void pickFontFile() {

        // Request code 1 is what onActivityResult matches. Browsing starts at the external storage
        // root and shows hidden entries. The pattern is case-sensitive, so only names ending in
        // lowercase .ttf are listed.
        new MaterialFilePicker()
                .withSupportFragment(this)
                .withRequestCode(1)
                .withPath(Environment.getExternalStorageDirectory().toString())
                .withFilter(Pattern.compile(".*\\.ttf$"))
                .withFilterDirectories(false)
                .withHiddenFiles(true)
                .withTitle(getString(R.string.fontGenerator1_FileChooserTitle))
                .start();
    }

    /**
     * The dialog must exist before execute so that generatorCallback can dismiss it. The preview
     * is captured at the moment of the press, so it reflects the name typed so far.
     */
    private void generateFont() {
        showProgressDialog();
        ThemePackager fontpackager = new ThemePackager(context.getAssets(), fontName);
        fontpackager.setPreview(captureWebView(previewWebView));
        fontpackager.addListener(generatorCallback);
        fontpackager.execute();
    }

    /**
     * Placeholder page loaded before any font is copied. The #inner rule centres the text
     * vertically: it moves the text down by half the page with top 50%, then back up by half its
     * own height.
     */
    private String getPreviewHtml() {
        String htmlStart = "<style type=\"text/css\">\n" +
                "    @font-face {\n" +
                "        font-family: MyFont;\n" +
                "        src: url(\"file:///\" + extStorageDirectory + \"\")\n" +
                "    }\n" +
                "    body,\n" +
                "    * {\n" +
                "        font-family: MyFont;\n" +
                "        font-size: 20px;\n" +
                "        text-align: center;\n" +
                "    }\n" +
                "    #inner {\n" +
                "        position: relative;\n" +
                "        transform: translate(0px, -50%);\n" +
                "        top: 50%;\n" +
                "    }\n" +
                "</style>" +
                "<div id=\"inner\" style=\"direction:ltr\">Font preview is not available <br/> Choose ttf file</div>";

        return htmlStart;
    }

    /**
     * Called once from onCreateView, while the WebView is still invisible.
     */
    private void loadDefaultPreview() {
        previewWebView.clearCache(true);
        previewWebView.loadDataWithBaseURL("", getPreviewHtml(), "text/html", "utf-8", null);
    }

    private String buildPreviewHtml(String newText) {
        String htmlStart = "<style type=\"text/css\">\n" +
                "    @font-face {\n" +
                "        font-family: MyFont;\n" +
                "        src: url(\"file:///" + new File(Constants.generatedPathFont, "DroidSansChinese.ttf").toString() + " \")\n" +
                "    }\n" +
                "    body,\n" +
                "    * {\n" +
                "        font-family: MyFont;\n" +
                "        font-size: 30px;\n" +
                "        text-align: center;\n" +
                "    }\n" +
                "    #inner {\n" +
                "        position: relative;\n" +
                "        transform: translate(0px, -50%);\n" +
                "        top: 50%;\n" +
                "    }\n" +
                "</style>";
        htmlStart = htmlStart + "<div id=\"inner\" style=\"direction:ltr\">" + newText + "</div>";
        return htmlStart;
    }

    /**
     * An empty string is replaced by the localized placeholder, and sample lines are then
     * appended. For example, "Abc" becomes "Abc<br/> Sample Studio <br/> 12345!@#$%". The cache is
     * cleared before every load, because each copied font is stored under the same path.
     */
    private void updatePreview(String text) {
        previewWebView.clearCache(true);

        if (text.length() <= 0)
            text = getString(R.string.fontGenerator1_YourFontPreview);

        text += "<br/> Sample Studio <br/> 12345!@#$%";


        previewWebView.loadDataWithBaseURL("", buildPreviewHtml(text), "text/html", "utf-8", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The next button stays hidden and the preview stays invisible until copyFontFile runs
        // after a successful pick.
        View v = inflater.inflate(R.layout.font_generator_step1, container, false);
        context = container.getContext();

        testButton = v.findViewById(R.id.bnt_gen_test);
        previewWebView = v.findViewById(R.id.web1);
        nextButton = v.findViewById(R.id.bnt_gen_nextStep2);
        flipper = v.findViewById(R.id.vf);
        nameInput = v.findViewById(R.id.fontName_input);

        nextButton.setVisibility(View.GONE);
        previewWebView.setVisibility(View.INVISIBLE);

        // With this mode, the keyboard pans the window instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        testButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        nameInput.addTextChangedListener(nameWatcher);

        loadDefaultPreview();

        adManager = new AdManager(context, AdManager.FONT_GENERATOR_STEP1);

        dbRef = FirebaseDatabase.getInstance().getReference();
        // A single-value listener reads the counter once for each view creation, and statsListener
        // then writes the increment.
        dbRef.child("data").child("Activities").child("FontGenActivity").addListenerForSingleValueEvent(statsListener);


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored. The path check accepts any path
        // that contains "ttf" anywhere in it. Other paths get a dialog and leave fontSelected
        // unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("result_file_path");
            if (path.contains("ttf")) {
                copyFontFile(path);
                nextButton.setVisibility(View.VISIBLE);
                fontSelected = true;
            } else {
                DialogManager.showOnNotTtfFileDialog(context);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty result array, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFontFile();
            } else {
                DialogManager.showOnFailStoragePermissionDialog(context, permissionRequestCode);
            }
        }
    }

    /**
     * Copies the file in 1024-byte chunks to DroidSansChinese.ttf, overwriting any earlier pick.
     * mkdirs creates the target folder when it is missing. An IOException is only printed.
     */
    public void copyFontFile(String sourcePath) {
        InputStream in = null;
        OutputStream out = null;

        byte[] buffer = new byte[1024];
        int read;

        try {

            in = new FileInputStream(sourcePath);
            BufferedInputStream inb = new BufferedInputStream(in);
            File myDir = new File(Constants.generatedPathFont);
            myDir.mkdirs();
            String path = myDir.toString();
            out = new FileOutputStream(new File(path, "DroidSansChinese.ttf"));

            while ((read = inb.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The preview reload, the reveal and the relabel run whether or not the copy threw.
        updatePreview(getString(R.string.fontGenerator1_YourFontPreview));
        previewWebView.setVisibility(View.VISIBLE);
        testButton.setText(getString(R.string.fontGenerator1_ButtonChooseAnotherFont));
    }

    protected void requestPermissionAndPick() {
        // Below API 23 there is no runtime request, so the picker opens even when the check
        // returned false.
        boolean permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!permissionCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            pickFontFile();
        }
    }

    public void showProgressDialog() {

        // Each call creates and stores a new dialog. It can be cancelled by the user; cancelling
        // only closes it, and nothing here stops the running packager.
        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText(getString(R.string.fontGenerator2_GeneratingPros));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
