/*
 * Tests engine themes, which need a separate engine app installed. Themes are opened from the
 * pager's engine tab through openEngineTheme. Without the engine installed, download leads to
 * InstallEngineActivity, which fetches the engine APK into THEMES_PATH and starts a package
 * install through the app's FileProvider. With the engine installed, download starts Downloader.
 * StubServer.setDown switches hosts off to test the failure paths, including an engine grid
 * removed before its empty list arrives.
 */
package ru.tortador.lab.thememanager.ui.activities.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.tortador.lab.thememanager.Downloader;
import ru.tortador.lab.thememanager.Fragments.Themes.EngineThemesFragment;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import ru.tortador.lab.thememanager.view.pagers.ThemesPagerAdapter;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThemesEngineInstallActivityTest {

    /** Opens the first theme of the pro tab. */
    private ThemesEngineInstallActivity openEngineTheme() throws Exception {
        // A bare AppCompatActivity hosts the page, so only the fragment from ThemesPagerAdapter
        // runs, not a whole hub.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment page = new ThemesPagerAdapter(host.getSupportFragmentManager(), 4).getItem(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView grid = page.getView().findViewById(R.id.recycler_engine);
        // Waits for both list items, since the grid fills asynchronously.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        grid.measure(0, 0);
        // Layout is forced so the first item has a view holder to click.
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        // The intent the grid started is replayed into a real detail screen.
        return Robolectric.buildActivity(ThemesEngineInstallActivity.class, detail).setup().get();
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void withoutEngineLeadsToEngineInstallWithFileProviderUri() throws Exception {
        ThemesEngineInstallActivity detail = openEngineTheme();
        detail.findViewById(R.id.bt_download).performClick();
        // Without the engine installed, the download must not start any service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Dialog engineDialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog leads to InstallEngineActivity.
        engineDialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent engine = shadowOf(detail).getNextStartedActivity();
        assertEquals(InstallEngineActivity.class.getName(), engine.getComponent().getClassName());

        InstallEngineActivity installer = Robolectric.buildActivity(InstallEngineActivity.class, engine).setup().get();
        installer.findViewById(R.id.engine_btn).performClick();
        File apk = new File(Constants.THEMES_PATH, "com.ibimuyu.lockscreen_2.0.30.apk");
        // A new dialog replacing the engine dialog means the APK download has finished, so its
        // size can be checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != engineDialog);
        assertTrue(apk.length() > 0);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming this dialog starts the package installer.
        Intent install = shadowOf(installer).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // A content URI from the app's provider authority is required for the installer to read
        // the APK; a file URI would not pass these checks.
        assertEquals("content", install.getData().getScheme());
        assertEquals("ru.tortador.lab.thememanager.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/HWThemes/com.ibimuyu.lockscreen_2.0.30.apk"));
        // The flags must be exactly the read grant, with no others set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }

    @Test
    public void aFailedEngineDownloadCanBeRetried() throws Exception {
        // Marking the API host down makes the engine download fail.
        StubServer.setDown(new URL(ApiConfig.baseUrl).getHost(), true);
        InstallEngineActivity installer = Robolectric.buildActivity(InstallEngineActivity.class).setup().get();
        Button button = installer.findViewById(R.id.engine_btn);
        // The current dialog is remembered so waitFor can tell when the failure dialog replaces
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);

        assertTrue(button.isClickable());
        // After the failure, the label returns to the confirm text and the button is clickable
        // again for a retry.
        assertEquals(installer.getString(R.string.EngineToDoInstall_confim), button.getText().toString());
    }

    @Test
    public void theOldEngineGridMayBeLeftBeforeItsEmptyListArrives() {
        StubServer.setDown("nz.server.example", true);
        // With both hosts down, the grid's list request comes back empty.
        StubServer.setDown("lab.server.example", true);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EngineThemesFragment grid = new EngineThemesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        // The fragment is removed at once, before its background task can deliver the empty list.
        host.getSupportFragmentManager().beginTransaction().remove(grid).commitNow();

        // queued behind the grid's task on the same serial executor
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute();
        // Once the probe task finishes, the grid's earlier task has also run, so its result has
        // been delivered to a fragment that was already removed.
        waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void withEngineInstalledDownloadsTheTheme() throws Exception {
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.ibimuyu.lockscreen";
        // Installing a package with the engine's package name makes the screen treat the engine as
        // present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
        ThemesEngineInstallActivity detail = openEngineTheme();
        detail.findViewById(R.id.bt_download).performClick();
        // With the engine present, the click goes straight to a Downloader start instead of the
        // engine dialog.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Downloader.class.getName(), service.getComponent().getClassName());
    }
}
