/*
 * Theme detail screen that only starts the permission-and-download flow when a fixed package is
 * installed, and shows a dialog otherwise.
 */
package ru.tortador.lab.thememanager.activities.themes;

import android.content.pm.PackageManager;

import ru.tortador.lab.thememanager.Managers.DialogManager;

public class ThemesEngineInstallActivity extends ThemeInstallActivity {

    @Override
    protected void requestPermissions() {
        if(isEngineInstalled()) {
            super.requestPermissions();
        } else {
            DialogManager.showEngineDialog(this);
        }
    }

    private boolean isEngineInstalled() {
        boolean installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException for an absent package, so reaching
            // the next line means it exists.
            getPackageManager().getApplicationInfo("com.ibimuyu.lockscreen", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {}
        return installed;
    }
}
