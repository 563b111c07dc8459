/*
 * Tests the icon-pack import screen of the theme editor under Robolectric. installIconPack
 * registers a mail app and an icon pack in the shadow package manager, and gives the pack real
 * resources read from a test apk. The first test then opens the editor in ICON_PACK_IMPORT mode,
 * picks the pack, and waits for the live preview of matching apps. It then builds themes from the
 * pack and checks the entries of each resulting .hwt archive under Constants.THEMES_PATH, along
 * with the text of the SweetAlert dialog that follows. The second test builds the same screen
 * without installing anything and expects the empty-state view.
 */
package ru.tortador.lab.thememanager.themeEditor.ui.iconpackparcer;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import ru.tortador.lab.thememanager.themeEditor.BaseEditorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.dialogText;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.editor;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.entries;
import static ru.tortador.lab.thememanager.themeEditor.EditorTestSupport.nameTheme;

@RunWith(RobolectricTestRunner.class)
public class IconPackToThemeTest {

    /**
     * Registers a bare package with this name and a non-localized label; the label is the text the
     * chooser row shows, which is why the first row reads "Demo Icons".
     */
    private static void install(ShadowPackageManager packages, String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
    }

    /**
     * Installs a mail app and an icon pack whose app filter (src/test/resources/iconpack.apk, made by
     * aapt) maps the mail app, this app and an app that is not installed.
     */
    private static void installIconPack() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        install(packages, "com.example.mail", "Mail");
        install(packages, "com.example.iconpack", "Demo Icons");
        // The activity with an org.adw.launcher.THEMES intent filter is the only thing that sets
        // the pack apart from the mail app; both are otherwise bare packages.
        ComponentName main = new ComponentName("com.example.iconpack", "com.example.iconpack.Main");
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, new IntentFilter("org.adw.launcher.THEMES"));
        // AssetManager's no-argument constructor and addAssetPath are not public SDK API, so both
        // are reached by reflection to load the apk from the test resources.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, new File(IconPackToThemeTest.class.getResource("/iconpack.apk").toURI()).getPath());
        // Putting the Resources in the static map under the pack's name makes resource lookups for
        // com.example.iconpack in the shadow package manager return the apk's content, including
        // its app filter.
        ShadowPackageManager.resources.put("com.example.iconpack", new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
        // Granted so the editor can write to external storage, where the built theme files are
        // looked for below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A RecyclerView creates child views only during layout, so it is measured with 0
     * (unspecified) specs and laid out in 1000 by 2000 bounds before getChildAt(0) can return the
     * first row.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void anInstalledIconPackBecomesATheme() throws Exception {
        installIconPack();
        BaseEditorActivity activity = Robolectric.buildActivity(BaseEditorActivity.class, editor("ICON_PACK_IMPORT")).setup().get();
        View pack = laidOut(activity.findViewById(R.id.icon_parcer_recycler)).getChildAt(0);
        assertEquals("Demo Icons", ((TextView) pack.findViewById(R.id.android_gridview_text)).getText().toString());
        // Clicking a pack swaps the chooser for the live review list asynchronously, so the test
        // polls until that view exists.
        pack.performClick();
        waitFor(() -> activity.findViewById(R.id.iconPack_live_review) != null);
        RecyclerView apps = activity.findViewById(R.id.iconPack_live_review);
        waitFor(() -> apps.getAdapter().getItemCount() > 0);
        // the installed apps the pack has icons for
        assertEquals(2, apps.getAdapter().getItemCount());

        // Each build starts from this button; nameTheme answers the name prompt, and the confirm
        // button changing to "Apply icons" marks the build as finished.
        activity.findViewById(R.id.createIconPackFree).performClick();
        nameTheme("Demo");
        waitFor(() -> "Apply icons".equals(dialogText(cn.pedant.SweetAlert.R.id.confirm_button)));
        File result = new File(Constants.THEMES_PATH, "Demo.hwt");
        List<String> names = entries(result, "icons");
        // Icons are stored as icons/<package>.png, and only for installed apps: the filter also
        // maps com.example.absent, but no icon is written for it.
        assertTrue(names.contains("icons/com.example.mail.png"));
        assertTrue(names.contains("icons/ru.tortador.lab.thememanager.png"));
        assertFalse(names.contains("icons/com.example.absent.png"));
        assertTrue(names.contains("description.xml"));
        assertTrue(names.contains("preview/cover.jpg"));
        // Confirming "Apply icons" starts another activity that carries the theme name in the
        // "title" extra.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("Demo", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));

        // a second build under another name makes its own theme, and a failed one says so
        activity.findViewById(R.id.createIconPackFree).performClick();
        nameTheme("Other");
        waitFor(() -> "Apply icons".equals(dialogText(cn.pedant.SweetAlert.R.id.confirm_button)));
        assertTrue(new File(Constants.THEMES_PATH, "Other.hwt").exists());
        // A directory named Taken.hwt occupies the output path, so the third build cannot write
        // its file and the dialog content reads "Error".
        new File(Constants.THEMES_PATH, "Taken.hwt").mkdir();
        activity.findViewById(R.id.createIconPackFree).performClick();
        nameTheme("Taken");
        waitFor(() -> "Error".equals(dialogText(cn.pedant.SweetAlert.R.id.content_text)));
    }

    /**
     * No package here has the themes intent filter, so the chooser shows its empty-state view
     * instead of a list.
     */
    @Test
    public void withoutIconPacksTheChooserSaysSo() {
        BaseEditorActivity activity = Robolectric.buildActivity(BaseEditorActivity.class, editor("ICON_PACK_IMPORT")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noIconsPackFound).getVisibility());
    }
}
