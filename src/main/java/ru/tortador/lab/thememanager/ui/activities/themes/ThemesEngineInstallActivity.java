/*
 * A theme screen for lock-screen engine themes that hides the like button and starts the download
 * only when the engine package is installed, otherwise showing the engine dialog.
 */
package ru.tortador.lab.thememanager.ui.activities.themes;

import android.content.pm.PackageManager;
import android.view.View;

import ru.tortador.lab.thememanager.Managers.DialogManager;

public class ThemesEngineInstallActivity extends ThemeInstallActivity {

    /**
     * The package lookup throws when the app is absent, which leaves the result false.
     */
    private boolean isEngineInstalled() {
        boolean result = false;
        final String packageName = "com.ibimuyu.lockscreen";
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException ignored) {}
        return result;
    }

    @Override
    protected void setupLikeButton() {
        likeButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDownloadClick() {
        if (isEngineInstalled()) super.onDownloadClick();
        else DialogManager.showEngineDialog(this);
    }
}
