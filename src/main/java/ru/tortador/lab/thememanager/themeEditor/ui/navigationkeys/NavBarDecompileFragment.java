package ru.tortador.lab.thememanager.themeEditor.ui.navigationkeys;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nbsp.materialfilepicker.MaterialFilePicker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.regex.Pattern;

import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.viewmodels.DecompileTheme;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

public class NavBarDecompileFragment extends Fragment {

    private AdManager adManager;

    private Context context;

    /**
     * Read from the "URLS" argument in onCreateView, ordered back, home, recent as the chooser
     * built them.
     */
    private String[] urls;

    /**
     * Stays null until a file is picked. The start button that reads it only becomes visible after
     * that.
     */
    private String selectedFilePath;

    public static NavBarDecompileFragment newInstance(String[] urls) {
        Bundle args = new Bundle();
        args.putStringArray("URLS", urls);
        NavBarDecompileFragment fragment = new NavBarDecompileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView step2Text;
    private TextView fileNameText;
    private TextView nameStepText;
    private ImageView fileIcon;
    private EditText themeNameInput;

    private Button startButton;
    private Button chooseFileButton;

    /**
     * Value 22 ties the permission request in pickThemeFile to its answer in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode = 22;

    /**
     * withSupportFragment sends the picker's result to this fragment's onActivityResult under
     * FILE_PICKER_REQUEST_CODE. The regex lists only names ending in ".hwt", starting from
     * Constants.THEMES_PATH.
     */
    private void openFilePicker() {
        new MaterialFilePicker()
                .withSupportFragment(this)
                .withRequestCode(FILE_PICKER_REQUEST_CODE)
                .withPath(Constants.THEMES_PATH)
                .withFilter(Pattern.compile(".*\\.hwt$"))
                .withFilterDirectories(false)
                .withHiddenFiles(true)
                .withTitle(getString(R.string.navbar_chooseHWT))
                .start();
    }

    private void pickThemeFile() {
        // Below Android M, permissions are granted at install time, so the picker opens without
        // asking.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openFilePicker();
        } else {
            // The fragment's own requestPermissions sends the answer back to this fragment's
            // onRequestPermissionsResult rather than to the activity.
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /**
     * One listener serves both buttons and tells them apart by comparing view identity.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == chooseFileButton) {
                pickThemeFile();
            } else if (view == startButton) {
                // The progress dialog is shown before the view model is created. The observers
                // below later reuse it for the success or error state.
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setTitleText(getString(R.string.navbar_workingOnIt));
                dialog.setContentText(getString(R.string.navbar_justSec));
                dialog.setConfirmText("");
                dialog.show();
                String themeName = themeNameInput.getText().toString();
                // An empty name falls back to "MyTheme".
                if (themeName.isEmpty()) {
                    themeName = "MyTheme";
                }
                // The provider key joins path and name. For example, "/t/a.hwt" with "Blue" gives
                // "/t/a.hwtBlue", so a repeat click with the same file and name gets the existing
                // instance and its state back, while a new name creates a fresh one.
                DecompileTheme themeViewModel = ViewModelProviders.of(NavBarDecompileFragment.this, new DecompileTheme.DecompileThemeFactory(getActivity().getApplication(), selectedFilePath, urls, themeName)).get(selectedFilePath + themeName, DecompileTheme.class);
                themeViewModel.getResult().observe(NavBarDecompileFragment.this, (result) -> {
                    // Any value other than "DONE", including null, takes the error branch, and the
                    // result text is appended to the error message.
                    if ("DONE".equals(result)) {
                        adManager.showAd_noDelay();
                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        dialog.setConfirmText(getString(R.string.navbar_applytheme));
                        dialog.setTitleText(getString(R.string.navbar_allDone));
                        dialog.setContentText("");
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                // The install screen gets an empty title and isEmoji set to false.
                                // The hosting activity is then finished so the editor closes.
                                Intent applier = new Intent(context, InstallScrollActivity.class);
                                applier.putExtra("title", "");
                                applier.putExtra("isEmoji", false);
                                NavBarDecompileFragment.this.startActivity(applier);
                                getActivity().finish();
                            }
                        });
                    } else {
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setConfirmText("Ok");
                        dialog.setTitleText(getString(R.string.navbar_error));
                        dialog.setContentText(getString(R.string.navbar_errorMsg) + result);
                        dialog.setConfirmClickListener((sweetDialog) -> {
                            getActivity().finish();
                        });
                        // Both confirming and dismissing finish the activity, so every way out of
                        // the error dialog leaves the editor.
                        dialog.setOnDismissListener((dialogInterface) -> {
                            getActivity().finish();
                        });
                    }
                });
                themeViewModel.getProgress().observe(NavBarDecompileFragment.this, (progress) -> {
                    // Progress is shown as text only while the dialog is still on screen. Null
                    // updates are skipped.
                    if (progress != null) {
                        if (dialog.isShowing()) {
                            dialog.setContentText("" + progress);
                        }
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.nav_bar_chooser_frag, container, false);

        Bundle bundle = getArguments();

        context = container.getContext();

        chooseFileButton = view.findViewById(R.id.decoder_choose_file);
        startButton = view.findViewById(R.id.decomplier_start_decompiling);
        step2Text = view.findViewById(R.id.decoder_step2);
        fileIcon = view.findViewById(R.id.decoder_fileIcon);
        fileNameText = view.findViewById(R.id.decoder_file_name);
        nameStepText = view.findViewById(R.id.decod_step_nameit);
        themeNameInput = view.findViewById(R.id.dec_theme_name_input);

        startButton.setOnClickListener(buttonClickListener);
        chooseFileButton.setOnClickListener(buttonClickListener);

        // The naming step and the start button stay hidden until onActivityResult accepts a file.
        themeNameInput.setVisibility(View.GONE);
        nameStepText.setVisibility(View.GONE);
        fileNameText.setVisibility(View.GONE);
        step2Text.setVisibility(View.GONE);
        fileIcon.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);

        // The arguments bundle is set only by newInstance, which must be used to create this
        // fragment.
        urls = bundle.getStringArray("URLS");

        // Created here and used only on the success path to show an ad with no delay.
        adManager = new AdManager(context, AdManager.MAIN_ACTIVITY);

        return view;
    }

    private static final int FILE_PICKER_REQUEST_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful picker result is handled. A cancelled pick leaves the views and
        // selectedFilePath as they were.
        if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("result_file_path");
            File file = new File(filePath);
            // A path that does not contain "hwt" is ignored, and the previous selection and views
            // stay unchanged.
            if (filePath.contains("hwt")) {
                themeNameInput.setVisibility(View.VISIBLE);
                fileNameText.setVisibility(View.VISIBLE);
                nameStepText.setVisibility(View.VISIBLE);
                step2Text.setVisibility(View.VISIBLE);
                fileIcon.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);

                fileNameText.setText(file.getName());
                selectedFilePath = filePath;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int rCode, String[] permissions, int[] grantResults) {
        if (rCode == permissionRequestCode) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a denial and shows the failure dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            } else {
                DialogManager.showOnFailStoragePermissionDialog(context);
            }
        }
    }
}
