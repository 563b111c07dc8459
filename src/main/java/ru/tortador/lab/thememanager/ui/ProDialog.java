/*
 * Builds the premium dialog entirely in its constructor, choosing its content from
 * BillingManager's premium state at that moment. An owner sees one OK button that closes it.
 * Anyone else sees buy and leave buttons, and buy turns the same dialog into an error message with
 * a single OK.
 */
package ru.tortador.lab.thememanager.ui;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.Managers.billing.BillingManager;
import ru.tortador.lab.thememanager.R;

/**
 * The offer of the premium features. The store's billing service can't be had here, so a
 * purchase never goes through and the dialog says so.
 */
public class ProDialog extends SweetAlertDialog {

    public ProDialog(Activity activity) {
        super(activity, NORMAL_TYPE);
        setTitleText(activity.getString(R.string.pro_title));
        if (BillingManager.getInstance().isPremium()) {
            setContentText(activity.getString(R.string.pro_owned));
            setConfirmText(activity.getString(R.string.dialog_ok));
            setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);
        } else {
            setContentText(activity.getString(R.string.pro_message));
            setConfirmText(activity.getString(R.string.pro_buy));
            setCancelText(activity.getString(R.string.EngineShow_leave));
            showCancelButton(true);
            setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
            // The dialog is changed in place rather than replaced: the cancel button is hidden,
            // the confirm listener swapped, and changeAlertType comes last to show the error
            // state.
            setConfirmClickListener(dialog -> dialog
                    .setTitleText(activity.getString(R.string.pro_title))
                    .setContentText(activity.getString(R.string.pro_unavailable))
                    .setConfirmText(activity.getString(R.string.dialog_ok))
                    .showCancelButton(false)
                    .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                    .changeAlertType(ERROR_TYPE));
        }
    }
}
