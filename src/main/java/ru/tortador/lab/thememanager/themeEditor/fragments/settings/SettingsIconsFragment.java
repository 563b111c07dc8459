/*
 * Turns a chosen .hwt theme into a new one through SettingIconModel. The user first picks a file,
 * and storage permission is asked for if needed; choosing a file reveals the start button.
 * Pressing it reads the name and style inputs, shows a progress dialog and observes the model's
 * result, which switches that dialog to success or error. The two request codes route the picker
 * and permission callbacks back to this fragment.
 */
package ru.tortador.lab.thememanager.themeEditor.fragments.settings;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.File;
import java.util.regex.Pattern;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.viewmodels.SettingIconModel;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

/**
 * The settings-icons editor: the user picks a .hwt theme, names the result and gives the number of
 * the style to apply. SettingIconModel downloads that style and writes <name>-CST.hwt.
 */
public class SettingsIconsFragment extends Fragment {

    private static final int FILE_PICKER_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE = 22;

    private Context context;
    private TextView fileNameText;
    private EditText nameInput;
    private EditText styleInput;
    private Button startButton;
    /**
     * Set only from the picker result and null until then, which is why the start button begins
     * hidden.
     */
    private String themePath;

    public static SettingsIconsFragment newInstance() {
        return new SettingsIconsFragment();
    }

    private void openFilePicker() {
        // Opens at THEMES_PATH and lists only names ending in .hwt, hidden files included;
        // withSupportFragment sends the result to this fragment's onActivityResult.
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

    private void applyStyle() {
        String themeName = nameInput.getText().toString();
        if (themeName.isEmpty()) {
            // A blank name falls back to "MyTheme"; the style text is passed on unchecked, even
            // when empty.
            themeName = "MyTheme";
        }
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getString(R.string.navbar_workingOnIt));
        dialog.setContentText(getString(R.string.navbar_justSec));
        dialog.show();

        // The provider keeps one SettingIconModel per fragment, so the factory and its arguments
        // are used only when none exists yet; a later press gets the existing model.
        SettingIconModel model = ViewModelProviders.of(this, new SettingIconModel.SettingIconModelFactory(getActivity().getApplication(),
                themePath, themeName, styleInput.getText().toString(), true)).get(SettingIconModel.class);
        model.getResult().observe(this, result -> {
            // Only the exact string "DONE" counts as success; anything else, null included, goes
            // to the error branch.
            if ("DONE".equals(result)) {
                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                dialog.setTitleText(getString(R.string.navbar_allDone));
                dialog.setContentText("");
                dialog.setConfirmText(getString(R.string.navbar_applytheme));
                dialog.setConfirmClickListener(d -> {
                    // Opens the install screen with isEmoji false and finishes the host activity,
                    // so going back does not return here.
                    startActivity(new Intent(context, InstallScrollActivity.class).putExtra("isEmoji", false));
                    getActivity().finish();
                });
            } else {
                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText(getString(R.string.navbar_error));
                // The result text itself is appended to the message, so a null result shows as
                // "null".
                dialog.setContentText(getString(R.string.navbar_errorMsg) + result);
                dialog.setConfirmText("Ok");
                dialog.setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_icons_fragment, container, false);
        context = container.getContext();

        fileNameText = view.findViewById(R.id.settings_icons_file_name);
        nameInput = view.findViewById(R.id.settings_icons_name);
        styleInput = view.findViewById(R.id.settings_icons_style);
        startButton = view.findViewById(R.id.settings_icons_start);
        // Stays hidden until onActivityResult gets a file, so applyStyle never runs with themePath
        // unset.
        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(v -> applyStyle());

        view.findViewById(R.id.settings_icons_choose_file).setOnClickListener(v -> {
            // Without the permission a request goes out instead, and the picker opens later from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            } else {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier file and button state untouched.
        if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picker returns the full path under "result_file_path"; only its last component
            // is shown.
            themePath = data.getStringExtra("result_file_path");
            fileNameText.setText(new File(themePath).getName());
            startButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, as from an interrupted request, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            } else {
                DialogManager.showOnFailStoragePermissionDialog(context);
            }
        }
    }
}
