/*
 * Checks that the share screen is declared so the package manager resolves an explicit intent to
 * it, and that a fully set-up instance does not finish itself.
 */
package ru.tortador.lab.thememanager.ui.activities.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareThemeActivityTest {

    @Test
    public void shareScreenOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareThemeActivity.class);
        // A null result here means no manifest entry, so this assertion fails before the screen is
        // ever built.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));

        assertFalse(Robolectric.buildActivity(ShareThemeActivity.class, intent).setup().get().isFinishing());
    }
}
