/*
 * Helpers the font screens' tests share: prepare runs before each test, waitForItems polls a grid
 * until it has items and returns their count, and clickItem lays a grid out and taps one position.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View.MeasureSpec;

import org.robolectric.RuntimeEnvironment;

import ru.tortador.lab.thememanager.TestSupport;

/** What the font screens' tests share beside TestSupport: storage, and the grids' items. */
final class FontScreens {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private FontScreens() {
    }

    /** TestSupport.reset, with storage granted. */
    static void prepare() {
        TestSupport.reset();
        // Write access to external storage is granted on the shadow application, so screens that
        // check it can save fonts and themes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The number of items a grid shows once it has them. */
    static int waitForItems(RecyclerView grid) {
        // The adapter is checked for null first, since a grid may receive it only once data
        // arrives; the count is read as soon as it exceeds zero.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return grid.getAdapter().getItemCount();
    }

    /** Lays the grid out and taps the item at the position. */
    static void clickItem(RecyclerView grid, int position) {
        // An exact 720 by 1280 measure and layout makes the grid create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        grid.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
