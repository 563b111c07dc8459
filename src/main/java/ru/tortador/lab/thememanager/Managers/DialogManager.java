/*
 * Static helpers that each build and show one SweetAlertDialog, with a type, title, message and
 * button texts mostly taken from string resources. Buttons either just dismiss, or act on the
 * passed context by recreating or finishing it, requesting the storage permission, or starting
 * another activity. Every helper whose button acts on the activity casts the context to Activity,
 * so callers must pass an activity there. None of the helpers return a value or keep state.
 */
package ru.tortador.lab.thememanager.Managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.activities.fonts.Font5Helper;
import ru.tortador.lab.thememanager.ui.activities.themes.InstallEngineActivity;

public class DialogManager {

    /**
     * Error dialog for a failed download. errorMsg is shown as given, and the confirm button
     * retries by recreating the whole activity, which runs its onCreate again.
     */
    public static void showOnFailDownloadDialog(final Context context, String errorMsg){
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(R.string.download_error))
                .setContentText(errorMsg)
                .setConfirmText(context.getString(R.string.download_tryAgain))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        ((Activity) context).recreate();
                    }
                }).show();
    }

    /**
     * Success notice with a single Ok button that only closes the dialog.
     */
    public static void showOnCreateInstallDialog(final Context context){
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(context.getString(R.string.almostDone))
                .setContentText(context.getString(R.string.almostDoneMsg))
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                }).show();
    }

    /**
     * Warning with the same single closing Ok button; it performs no action on the activity.
     */
    public static void showOnFailOpenHuaweiManagerDialog(final Context context){
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.alert_name))
                .setContentText(context.getString(R.string.alert_tofollow))
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                }).show();
    }

    /**
     * Informational dialog for the data saver menu entry; confirming only closes it.
     */
    public static void showDataSaverInfo(final Context context){
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(context.getString(R.string.menu_data_saver))
                .setContentText(context.getString(R.string.data_saver_info))
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                }).show();
    }

    /**
     * Defaults the permission request code to 23. The result reaches the activity's
     * onRequestPermissionsResult with that code, so a caller checking a different code should use
     * the two-argument overload.
     */
    public static void showOnFailStoragePermissionDialog(final Context context){
        showOnFailStoragePermissionDialog(context, 23);
    }

    /**
     * The confirm button cancels the dialog instead of animating it out, then asks again for write
     * access to external storage. requestCode lets the activity tell which request is being
     * answered.
     */
    public static void showOnFailStoragePermissionDialog(final Context context, final int requestCode){
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(R.string.download_error))
                .setContentText(context.getString(R.string.alert_name))
                .setConfirmText(context.getString(R.string.download_onPermissionFail))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                }).show();
    }

    /**
     * Warning for a chosen file that is not a .ttf. The hint is carried by the confirm button
     * text, not by the message.
     */
    public static void showOnNotTtfFileDialog(final Context context){
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.download_error))
                .setContentText(context.getString(R.string.alert_name))
                .setConfirmText("You must choose only .ttf file !")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                }).show();
    }

    /**
     * Asks whether to install the engine. Leaving dismisses the dialog and finishes the calling
     * activity. Continuing opens InstallEngineActivity and keeps the caller open beneath it.
     */
    public static void showEngineDialog(final Context context){
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.EngineInstall_titile))
                .setContentText(context.getString(R.string.EngineShow_msg))
                .setCancelText(context.getString(R.string.EngineShow_leave))
                .setConfirmText(context.getString(R.string.EngineShow_cont))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        ((Activity) context).finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        context.startActivity(new Intent(context, InstallEngineActivity.class));
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
    }

    /**
     * No click listener is set, so the confirm button falls back to the library's default
     * behavior.
     */
    public static void showEmojiNotEnabled(final Context context){
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.emoji_off_title))
                .setContentText(context.getString(R.string.emoji_off_msg))
                .setConfirmText(context.getString(R.string.dialog_ok))
                .show();
    }

    /**
     * Same two-button layout as showEngineDialog. Here leaving only closes the dialog, continuing
     * opens Font5Helper, and the title and message are fixed English strings rather than
     * resources.
     */
    public static void showFontsNotEnabled(final Context context){
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Fonts are off")
                .setContentText("On some EMUI5 devices fonts are off\nYou will not be able to apply fonts\nPress 'Continue' to fix this")
                .setCancelText(context.getString(R.string.EngineShow_leave))
                .setConfirmText(context.getString(R.string.EngineShow_cont))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        context.startActivity(new Intent(context, Font5Helper.class));
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
    }

}
