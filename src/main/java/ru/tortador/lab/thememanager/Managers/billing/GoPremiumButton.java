/*
 * Sets a button's label from a style code and shows the button only while BillingManager reports
 * unpaid. A tap opens a ProDialog. The button registers a listener with the shared BillingManager,
 * which hides the button when premium turns true.
 */
package ru.tortador.lab.thememanager.Managers.billing;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import java.beans.PropertyChangeListener;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.ProDialog;

/**
 * Turns a button into the offer of the premium features: it shows while the user has not bought
 * them and opens the ProDialog. It follows BillingManager's "premium" property until release().
 */
public class GoPremiumButton {
    /**
     * Style codes for the constructor; any other value gets the default label.
     */
    public static final int DEFAULT = 0;
    public static final int MODE_EDITOR = 1;
    public static final int FONTS = 2;

    private final Button button;
    private final PropertyChangeListener premiumListener = event -> {
        // Only hides the button; a later change back to unpaid does not show it again.
        if (Boolean.TRUE.equals(event.getNewValue())) hide();
    };

    public GoPremiumButton(final Activity activity, Button button, int style) {
        this.button = button;
        if (style == MODE_EDITOR) {
            button.setText(R.string.pro_button_editor);
        } else if (style == FONTS) {
            button.setText(R.string.pro_button_fonts);
        } else {
            button.setText(R.string.pro_button);
        }
        // The initial visibility follows the current state; later changes arrive through
        // premiumListener.
        button.setVisibility(BillingManager.getInstance().isPremium() ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> new ProDialog(activity).show());
        // The singleton keeps this listener, and through it the button, until release() is called.
        BillingManager.getInstance().addPropertyChangeListener(premiumListener);
    }

    public void hide() {
        button.setVisibility(View.GONE);
    }

    /** Stops following the purchase state; the button keeps offering the ProDialog. */
    public void release() {
        BillingManager.getInstance().removePropertyChangeListener(premiumListener);
    }
}
