/*
 * Lets the user pick a .hwt theme file and hand it to a view model that extracts its colours, then
 * swaps in NotificationColorFragment with those colours. The choose button checks storage
 * permission, asking for it when needed, then opens a file picker; the picked path comes back
 * through onActivityResult, which stores it in filePath and reveals the second step. The continue
 * button reads filePath, shows a progress dialog and observes the view model, turning the dialog
 * into an error that finishes the activity or replacing this fragment once colours arrive.
 * onCreateView must run first, since it sets context and the views.
 */
package ru.tortador.lab.thememanager.themeEditor.ui.notification;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nbsp.materialfilepicker.MaterialFilePicker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.regex.Pattern;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.viewmodels.DecompileColoursTheme;

public class NotificationFileChooserFragment extends Fragment {

    /**
     * Taken from the container in onCreateView, so it is null until the view exists.
     */
    private Context context;
    private Button chooseFileButton, continueButton;
    private TextView step2Text, fileNameText;
    private ImageView fileIcon;
    /**
     * Absolute path of the picked file, set only by a successful picker result and passed on to
     * the view model factory and NotificationColorFragment.
     */
    private String filePath;

    /**
     * Both buttons share this listener and are told apart by reference.
     */
    private View.OnClickListener clickListener = view -> {

        if (view == chooseFileButton) {
            checkPermissionAndPick();
        } else if (view == continueButton) {
            startDecompile();
            // Made unclickable after the first tap so further taps do not start another run and a
            // second set of observers.
            continueButton.setClickable(false);
        }
    };

    private void checkPermissionAndPick() {
        // Below API 23 storage permission is granted at install, so the picker opens without a
        // runtime request.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            openFilePicker();
        }else{
            // Request code 22 is matched in onRequestPermissionsResult, which opens the picker on
            // grant.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
        }
    }

    /**
     * Request code 1 is matched in onActivityResult. The filter keeps files whose names end in
     * .hwt, so "dark.hwt" is listed while "dark.hwt.bak" is not, and directories stay visible for
     * browsing.
     */
    private void openFilePicker() {
        new MaterialFilePicker()
                .withSupportFragment(this)
                .withRequestCode(1)
                .withPath(Constants.THEMES_PATH)
                .withFilter(Pattern.compile(".*\\.hwt$"))
                .withFilterDirectories(false)
                .withHiddenFiles(true)
                .withTitle(getString(R.string.navbar_chooseHWT))
                .start();
    }

    public static NotificationFileChooserFragment newInstance() {
        Bundle args = new Bundle();
        NotificationFileChooserFragment fragment = new NotificationFileChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void startDecompile() {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getString(R.string.navbar_workingOnIt));
        dialog.setContentText(getString(R.string.navbar_justSec));
        dialog.setConfirmText("");
        dialog.show();

        // The view model is scoped to this fragment, and the factory gives it the application and
        // the picked path.
        DecompileColoursTheme vm = ViewModelProviders.of(this, new DecompileColoursTheme.ColoursThemeFactory(getActivity().getApplication(), filePath)).get(DecompileColoursTheme.class);

        vm.getMessage().observe(this, status -> {
            // Only the exact status "Error" changes the dialog. Confirming or dismissing the error
            // then finishes the whole activity.
            if (status != null && status.equals("Error")) {

                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog.setConfirmText("Ok");
                dialog.setTitleText(getString(R.string.navbar_error));
                dialog.setContentText(getString(R.string.navbar_errorMsg));
                dialog.setConfirmClickListener(button -> getActivity().finish());
                dialog.setOnDismissListener(dialogInterface -> getActivity().finish());
            }
        });

        vm.getColours().observe(this, colours -> {
            // A non-null colour set closes the progress dialog and replaces this fragment inside
            // its own container. Because the transaction is on the back stack, Back returns to
            // this chooser.
            if (colours != null) {
                dialog.dismissWithAnimation();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(getId(), NotificationColorFragment.newInstance(colours, filePath));
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack("NavBarLivePreviewFragment");
                transaction.commit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notif_editor_filechooser, container, false);

        // Uses the container's context, so the fragment must be inflated into a non-null
        // container.
        context = container.getContext();

        chooseFileButton = (Button) rootView.findViewById(R.id.notif_editor_filechooser_btn);
        continueButton = (Button) rootView.findViewById(R.id.notif_editor_continue);
        step2Text = (TextView) rootView.findViewById(R.id.notif_edit_step2);
        fileNameText = (TextView) rootView.findViewById(R.id.textView22);
        fileIcon = (ImageView) rootView.findViewById(R.id.igm_file_icom);

        chooseFileButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);

        // Until a file is picked, only the choose button shows; onActivityResult reveals these
        // views.
        continueButton.setVisibility(View.GONE);
        step2Text.setVisibility(View.GONE);
        fileNameText.setVisibility(View.GONE);
        fileIcon.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen path under the "result_file_path" extra.
            filePath = data.getStringExtra("result_file_path");
            String fileName = new File(filePath).getName();
            fileNameText.setText(fileName);

            continueButton.setVisibility(View.VISIBLE);
            step2Text.setVisibility(View.VISIBLE);
            fileNameText.setVisibility(View.VISIBLE);
            fileIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 22) {

            // An empty grantResults, as when the request is interrupted, is handled as a denial
            // and shows the failure dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openFilePicker();
            }else {
                DialogManager.showOnFailStoragePermissionDialog(context);
            }
        }
    }
}
