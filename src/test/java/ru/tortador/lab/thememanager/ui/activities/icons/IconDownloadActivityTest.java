/*
 * Tests the icon pack download screen under Robolectric, checking that its download button becomes
 * clickable again after a failed download or after the user leaves mid-download. Each test builds
 * the screen from an intent with a FromFragment extra and a JSON clickedItem, then taps the
 * download button. It then watches for a SweetAlertDialog or runs a lifecycle round trip before
 * asserting. setUp runs before every test and grants storage write permission so the screen can
 * write downloads.
 */
package ru.tortador.lab.thememanager.ui.activities.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ru.tortador.lab.thememanager.Managers.billing.BillingManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class IconDownloadActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // Granting WRITE_EXTERNAL_STORAGE on the shadow application lets the screen's permission
        // check pass without a runtime prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void failedDownloadShowsItsMessageAndGivesTheButtonBack() {
        // The link names a pack called Gone, which this test expects to fail to download.
        Intent intent = new Intent().putExtra("FromFragment", "des")
                .putExtra("clickedItem", "{\"title\":\"Gone\",\"link\":\"THEMES_EMUI/Icons/Gone/Gone.hwt\",\"screen\":\"x.jpg\"}");
        IconDownloadActivity pack = Robolectric.buildActivity(IconDownloadActivity.class, intent).setup().get();
        Button download = pack.findViewById(R.id.icon_down_button);

        download.performClick();
        // The failure surfaces as a SweetAlertDialog, so the test polls for it before checking the
        // button; checking earlier could catch the button while the download is still running.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(download.isClickable());
    }

    @Test
    public void leavingDuringADownloadGivesTheButtonBack() {
        Intent intent = new Intent().putExtra("FromFragment", "des")
                .putExtra("clickedItem", "{\"title\":\"Flat\",\"link\":\"THEMES_EMUI/Icons/FlatIcons/FlatIcons.hwt\",\"screen\":\"x.jpg\"}");
        ActivityController<IconDownloadActivity> controller = Robolectric.buildActivity(IconDownloadActivity.class, intent).setup();
        Button download = controller.get().findViewById(R.id.icon_down_button);

        download.performClick();
        // Pause, stop, restart and resume stand in for leaving the screen and coming back while
        // the download is still running.
        controller.pause().stop().restart().resume();
        assertTrue(download.isClickable());

        // the premium button still follows the purchase
        try {
            // The premium flag lives in a singleton, so finally always sets it back to false even
            // if the assertion throws; later tests must not start as a premium user.
            BillingManager.getInstance().setPremium(true);
            // With premium on, the pro button must be GONE on the resumed screen.
            assertEquals(View.GONE, controller.get().findViewById(R.id.icons_proButton).getVisibility());
        } finally {
            BillingManager.getInstance().setPremium(false);
        }
    }
}
