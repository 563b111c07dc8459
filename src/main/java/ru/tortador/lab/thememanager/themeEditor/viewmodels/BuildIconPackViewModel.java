/*
 * Collects icons either from every entry in the pack's icon map or for installed apps the pack
 * covers. Each icon is written as a PNG named after a package or activity into a temporary
 * iconsFld folder. That folder is zipped into build/icons next to a description.xml and three
 * copies of a preview image, and build is then zipped into a .hwt file named after the theme. The
 * temporary folder is deleted whether or not the build succeeds.
 */
package ru.tortador.lab.thememanager.themeEditor.viewmodels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zeroturnaround.zip.ZipUtil;

import ru.tortador.lab.thememanager.Classes.IconPackApp;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.StorageManager;
import ru.tortador.lab.thememanager.themeEditor.icons.IconPackManager;
import ru.tortador.lab.thememanager.themeEditor.icons.IconPackManager.IconPack;

/**
 * Builds a theme file from an icon pack on a background thread started by the constructor,
 * reporting progress text as it goes. The final "OK" is set only when the combining stage
 * completes, and "Error" when it fails.
 */
public class BuildIconPackViewModel extends AndroidViewModel {

    /**
     * packName is the key into IconPackManager.loadPacks, and themeName names both the output file
     * and the title in description.xml.
     */
    private String packName, themeName;
    /**
     * true takes every entry the pack defines; false takes only installed apps the pack has an
     * icon for.
     */
    private boolean fromIconPack;
    private MutableLiveData<String> statusLiveData;

    public BuildIconPackViewModel(final Application application, final String packName,
                                  final boolean fromIconPack, String themeName) {
        super(application);

        this.statusLiveData = new MutableLiveData<>();
        this.packName = packName;
        this.fromIconPack = fromIconPack;
        this.themeName = themeName;
        buildIconPack();
    }

    /**
     * Goes depth-first so that each directory is emptied before it is deleted; delete results are
     * ignored.
     */
    private void deleteRecursively(File parent) {
        if (parent.isDirectory()) {
            for (File child : parent.listFiles()) {
                deleteRecursively(child);
            }
        }

        parent.delete();
    }

    /**
     * Encodes the whole PNG in memory, then writes it to target in one call.
     */
    private void saveBitmap(File target, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*Ignored for PNGs*/, baos);
        byte[] bitmapdata = baos.toByteArray();
        FileOutputStream fos = new FileOutputStream(target);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();
    }

    private void buildIconPack() {
        new Thread(() -> {
            statusLiveData.postValue("Loading Icons From Pack");
            IconPackManager im = new IconPackManager();
            im.setContext(getApplication());
            IconPack ip = im.loadPacks(true).get(packName);
            ip.load();

            List<IconPackApp> filteredVersion = new ArrayList<>();
            if (fromIconPack) {
                Set<String> allIcons = ip.icons.keySet();
                // In this mode the name slot holds a drawable name, so the contacts entry looks up
                // the drawable "contacts", and its ":CONTACTS" package is renamed later.
                filteredVersion.add(new IconPackApp("contacts", ":CONTACTS"));

                for (String pkg : allIcons) {
                    String drawable = ip.icons.get(pkg);
                    // Takes the text between "{" and the first "/". For example,
                    // ComponentInfo{com.a.b/com.a.b.Main} gives com.a.b. Without "{", l is 0, so
                    // any text before a "/" is taken.
                    int l = pkg.indexOf("{") + 1;
                    int k = pkg.indexOf("/", l);
                    if (k > l)
                        pkg = pkg.substring(l, k);
                    else if (pkg.startsWith(":")) {
                        if (pkg.equals(":CONTACTS"))
                            pkg = "com.android.contacts.activities.DialtactsActivity";
                    } else if (pkg.startsWith("ComponentInfo")) {
                        l = pkg.indexOf("{") + 1;
                        k = pkg.indexOf("}", l);
                        if (k > l)
                            pkg = pkg.substring(l, k);
                    }
                    filteredVersion.add(new IconPackApp(drawable, pkg));
                }
            } else {
                statusLiveData.postValue("Finding Icons For Installed Apps");
                PackageManager pkm = getApplication().getPackageManager();
                List<ApplicationInfo> packagesInfo = pkm.getInstalledApplications(PackageManager.GET_META_DATA);
                // Here both slots hold ":CONTACTS" because the icon is later looked up by package.
                filteredVersion.add(new IconPackApp(":CONTACTS", ":CONTACTS"));
                for (int i = 0; i < packagesInfo.size(); i++) {
                    final ApplicationInfo pi = packagesInfo.get(i);
                    final String name = pkm.getApplicationLabel(pi).toString();
                    final String pkg = pi.packageName;
                    // The label is stored, but only the package is used to find the icon below.
                    if (ip.hasIcon(pkg))
                        filteredVersion.add(new IconPackApp(name, pkg));
                }
            }
            statusLiveData.postValue("");
            File mainFolder = new File(StorageManager.getDirectories().getTempDir());
            mainFolder.mkdirs();

            File allIcons = new File(mainFolder, "iconsFld");
            allIcons.mkdirs();
            for (int i = 0; i < filteredVersion.size(); i++) {
                // The count is zero-based, so with 40 icons the text runs from 0/40 to 39/40.
                statusLiveData.postValue(String.format("Creating temp files (%s/%s)", String.valueOf(i), String.valueOf(filteredVersion.size())));
                // A failure on one icon is logged and skipped, and the theme is still built from
                // the rest.
                try {
                    String pkg = filteredVersion.get(i).getPkg();
                    String name = filteredVersion.get(i).getName();
                    Bitmap img;
                    if (fromIconPack)
                        img = ip.iconByName(name);
                    else
                        img = ip.iconByPackage(pkg);
                    // A few packages are renamed to a specific activity, which becomes the PNG
                    // file name; com.android.vending becomes
                    // com.android.vending.AssetBrowserActivity.png. Two entries that map to the
                    // same name write the same file, and the later one wins.
                    if (pkg.equals(":CONTACTS"))
                        pkg = "com.android.contacts.activities.DialtactsActivity";
                    else if (pkg.equals("com.facebook.katana"))
                        pkg = "com.facebook.katana.LoginActivity";
                    else if (pkg.equals("com.android.vending"))
                        pkg = "com.android.vending.AssetBrowserActivity";
                    else if (pkg.equals("com.google.android.apps.photos"))
                        pkg = "com.google.android.apps.photos.home.HomeActivity";
                    File image = new File(allIcons, pkg + ".png");
                    image.createNewFile();
                    saveBitmap(image, img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            statusLiveData.postValue("Combining Icons");

            try {
                File buildFld = new File(mainFolder, "build");
                buildFld.mkdirs();

                File targetFileIcons = new File(buildFld, "icons");
                targetFileIcons.createNewFile();
                // The icons folder is zipped into a file named plainly icons, with no extension.
                ZipUtil.pack(allIcons, targetFileIcons);

                File desOut = new File(buildFld, "description.xml");
                byte[] desc = buildDescriptionXml();
                FileOutputStream fos = new FileOutputStream(desOut);
                fos.write(desc);
                fos.flush();
                fos.close();

                statusLiveData.postValue("Creating theme preview");
                File previewFld = new File(buildFld, "preview");
                previewFld.mkdirs();

                // A white 300 by 300 canvas with the preview icon centred on it: a 192-pixel icon
                // lands at (54, 54). Icons larger than 300 get negative offsets and are cropped.
                Bitmap pckPrev = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(pckPrev);
                Paint p = new Paint();
                Paint bg = new Paint();
                bg.setColor(Color.WHITE);
                bg.setStyle(Paint.Style.FILL);
                c.drawPaint(bg);

                Bitmap prvImg = ip.iconByPackage(ip.previewPackage);
                int x = pckPrev.getWidth();
                int y = pckPrev.getHeight();

                float cx = (x - prvImg.getWidth()) * 0.5f;
                float cy = (y - prvImg.getHeight()) * 0.5f;

                c.drawBitmap(prvImg, cx, cy, p);

                // The same image is saved under all three names, and saveBitmap encodes PNG data
                // whatever the extension.
                String[] files = {"cover.jpg", "preview_icons_0.jpg", "preview_unlock_0.jpg"};
                for (int i = 0; i < files.length; i++) {
                    File f = new File(previewFld, files[i]);
                    saveBitmap(f, pckPrev);
                }

                statusLiveData.postValue("Writing theme");
                // The archive holds icons, description.xml and the preview folder, and is saved as
                // themeName.hwt under Constants.THEMES_PATH.
                ZipUtil.pack(buildFld, new File(Constants.THEMES_PATH, themeName + ".hwt"));
                statusLiveData.postValue("OK");
            } catch (Exception e) {
                statusLiveData.postValue("Error");
                e.printStackTrace();
            }
            // Runs after success and after a caught failure alike, removing the temporary icons
            // and build folders.
            deleteRecursively(mainFolder);
        }).start();
    }

    private byte[] buildDescriptionXml() {
        // htmlEncode escapes characters such as & and < in the theme name so the XML stays well
        // formed; the same title fills both title and title-cn.
        String title = TextUtils.htmlEncode(themeName.concat(" - By Huawei Themes Manager"));
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<HwTheme>\n" +
                "    <title>%s</title>\n" +
                "    <title-cn>%s</title-cn>\n" +
                "    <author>Huawei Themes Manager</author>\n" +
                "    <designer>Huawei Themes Manager</designer>\n" +
                "    <screen>FHD</screen>\n" +
                "    <version>5.0</version>\n" +
                "    <font>Default</font>\n" +
                "    <font-cn>Default</font-cn>\n" +
                "<briefinfo>\n" +
                "This theme is crafted by Huawei Themes Manager, get it on Google Play!" +
                "</briefinfo>\n" +
                "</HwTheme>\n", title, title).getBytes();
    }

    public LiveData<String> getStatus() {
        return statusLiveData;
    }

    public static class BuildIconPackViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private String packName, themeName;
        private boolean fromIconPack;

        public BuildIconPackViewModelFactory(Application application, final String packName,
                                             final boolean fromIconPack, String themeName) {
            this.application = application;
            this.packName = packName;
            this.fromIconPack = fromIconPack;
            this.themeName = themeName;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(final Class<T> modelClass) {
            // modelClass is ignored, and every call builds a new BuildIconPackViewModel from the
            // stored arguments.
            return (T) new BuildIconPackViewModel(application, packName, fromIconPack, themeName);
        }

    }

}
