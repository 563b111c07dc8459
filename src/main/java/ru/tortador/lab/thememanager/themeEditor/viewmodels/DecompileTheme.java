/*
 * Rebuilds a packaged theme with navigation bar icons fetched from given URLs and saves it under a
 * new name. Construction starts a worker thread that copies the theme to temp.zip and extracts its
 * com.android.systemui archive into a work directory, or creates empty drawable folders when there
 * is none. It deletes the existing back, home and recent bar images and downloads the new ones
 * into every res subfolder. The folder is then zipped back into the com.android.systemui entry of
 * temp.zip, description.xml is replaced, and temp.zip is renamed to <themeName>-CST.hwt beside the
 * original. progress gets a message before each stage, result gets "DONE" or the exception
 * message, and the work directory is removed afterwards either way.
 */
package ru.tortador.lab.thememanager.themeEditor.viewmodels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.crash.FirebaseCrash;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.zeroturnaround.zip.ZipUtil;

import ru.tortador.lab.thememanager.Managers.CrashLogException;
import ru.tortador.lab.thememanager.Managers.StorageManager;

public class DecompileTheme extends AndroidViewModel {

    /**
     * Receives "DONE" on success, or the exception message, which may be null, on failure.
     */
    private MutableLiveData<String> result = new MutableLiveData<>();
    /**
     * Stage messages arrive in order: Copying, Unpacking, Cleaning up, Adding navigation buttons,
     * Packing theme.
     */
    private MutableLiveData<String> progress = new MutableLiveData<>();
    private String themePath;
    /**
     * Read by index in downloadNavigationIcons: 0 is the back icon, 1 home, and every later index
     * the recent icon.
     */
    private String[] iconUrls;
    private String themeName;
    /**
     * Set by the worker thread before downloadNavigationIcons runs, which reads it to find the res
     * folder.
     */
    private File extractDir;

    private DecompileTheme(Application application, String themePath, String[] iconUrls, String themeName) {
        super(application);
        this.themePath = themePath;
        this.iconUrls = iconUrls;
        this.themeName = themeName;
        startDecompiling();
    }

    /**
     * Subfolders are searched too, since the icons live in res/drawable-*. The substring match also
     * removes variants such as ic_sysbar_back_land.png.
     */
    private void deleteSysbarIcons(File file)
    {
        // Matching files are deleted but directories stay, so downloadNavigationIcons still finds
        // every res subfolder to fill.
        for (File dirFile: file.listFiles()) {
            if (dirFile.isDirectory())
                deleteSysbarIcons(dirFile);
            else if (dirFile.getName().contains("ic_sysbar_back") || dirFile.getName().contains("ic_sysbar_home") || dirFile.getName().contains("ic_sysbar_recent"))
                dirFile.delete();
        }
    }

    /**
     * Closes both streams after copying, so each call needs freshly opened streams.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        int len;
        byte[] buf = new byte[1024];
        while ((len = inputStream.read(buf)) > 0) {
            outputStream.write(buf, 0, len);
        }
        inputStream.close();
        outputStream.close();
    }

    /**
     * Rejects the archive before anything is written if any entry would resolve outside destDir.
     * The separator is appended so a sibling such as systemui2 does not pass for systemui; an
     * entry ../x resolves to the work directory itself and throws IOException.
     */
    private void checkZipEntries(File zip, File destDir, Charset charset) throws IOException {
        String base = destDir.getCanonicalPath() + File.separator;
        // The charset must match the one used for unpacking so names are checked as they will be
        // written; null keeps ZipFile's default decoding.
        try (ZipFile zipFile = charset != null ? new ZipFile(zip, charset) : new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!new File(destDir, name).getCanonicalPath().startsWith(base))
                    throw new IOException("Invalid zip entry: " + name);
            }
        }
    }

    private void deleteRecursively(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursively(child);

        file.delete();
    }

    private void startDecompiling() {

        new Thread(() -> {

            try
            {
                File workDir = new File(StorageManager.getInstance().getDecompileDir());
                workDir.mkdir();

                File systemUiZip = new File(workDir, "systemui.zip");
                extractDir = new File(workDir, "systemui");
                extractDir.mkdirs();

                File theme = new File(themePath);
                File tempZip = new File(theme.getParent(), "temp.zip");
                // An existing temp.zip here is truncated by the copy below; all edits go to this
                // copy and the original theme file is only read.
                tempZip.createNewFile();

                progress.postValue("Copying...");

                copyStream(new FileInputStream(theme), new FileOutputStream(tempZip));

                progress.postValue("Unpacking...");

                // Writes systemui.zip only if the theme has that entry; whether it exists decides
                // the rest of the run.
                ZipUtil.unpackEntry(theme, "com.android.systemui", systemUiZip);

                // Captured here to choose between addEntry and replaceEntry when packing back.
                boolean themeContainsSystemzip = systemUiZip.exists();

                // On Android N and later the same CP866 decoding is used for both the check and
                // the unpack.
                if (systemUiZip.exists())
                    checkZipEntries(systemUiZip, extractDir, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Charset.forName("CP866") : null);

                if (systemUiZip.exists())
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        ZipUtil.unpack(systemUiZip, extractDir, Charset.forName("CP866"));
                    else ZipUtil.unpack(systemUiZip, extractDir);
                else {
                    // Gives a theme without a systemui archive the res folders that the downloaded
                    // icons are written into and that downloadNavigationIcons needs to list.
                    for (String name: new String[] {"drawable-xxhdpi", "drawable-xhdpi", "drawable-hdpi", "drawable-ldrtl-xhdpi", "drawable-ldrtl-xxhdpi"})
                        new File(extractDir + "/res/"+ name).mkdirs();
                }

                progress.postValue("Cleaning up...");

                // Removes the theme's own bar icons in every folder before the new files are
                // written.
                deleteSysbarIcons(extractDir);

                progress.postValue("Adding navigation buttons...");

                // Download failures for an icon are only logged there, so the theme is still
                // packed with whatever icons arrived.
                downloadNavigationIcons();

                progress.postValue("Packing theme...");

                File packedSystemUi = new File(workDir, "com.android.systemui");
                // Packs the whole extracted tree, new icons included, into one file named after
                // the entry it will fill.
                ZipUtil.pack(extractDir, packedSystemUi);

                if (!themeContainsSystemzip)
                    ZipUtil.addEntry(tempZip, "com.android.systemui", packedSystemUi);
                else
                    ZipUtil.replaceEntry(tempZip, "com.android.systemui", packedSystemUi);

                // The description is always rewritten so the new theme carries its own title.
                ZipUtil.replaceEntry(tempZip, "description.xml", buildDescription());
                // The new file lands beside the original with -CST.hwt appended to themeName, e.g.
                // Dark becomes Dark-CST.hwt.
                tempZip.renameTo(new File(theme.getParent(), themeName+"-CST.hwt"));

                result.postValue("DONE");
            } catch (Exception ex)
            {
                result.postValue(ex.getMessage());
                ex.printStackTrace();
                FirebaseCrash.report(new CrashLogException(ex.getMessage()));
            } finally {
                // Removes the work directory after success and failure alike; temp.zip lives
                // beside the theme, outside it.
                deleteRecursively(new File(StorageManager.getInstance().getDecompileDir()));
            }
        }).start();
    }

    /**
     * htmlEncode escapes characters such as & and < in the theme name so the XML stays well
     * formed, and the same value fills title and title-cn. Example: A&B gives A&amp;B followed by
     * the fixed suffix in both tags.
     */
    private byte[] buildDescription() {
        String authorAndTitle = TextUtils.htmlEncode(themeName.concat(" - By Huawei Themes Manager"));
        String result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<HwTheme>\n" +
                "    <title>%s</title>\n" +
                "    <title-cn>%s</title-cn>\n" +
                "    <author>Huawei Themes Manager</author>\n" +
                "    <designer>Huawei Themes Manager</designer>\n" +
                "    <screen>FHD</screen>\n" +
                "    <version>5.0</version>\n" +
                "    <font>Unknown</font>\n" +
                "    <font-cn>Unknown</font-cn>\n" +
                "<briefinfo>\n" +
                "This theme is crafted by Huawei Themes Manager, get it on Google Play!</briefinfo>\n" +
                "</HwTheme>\n";

        // getBytes uses the platform default charset, which on Android is UTF-8 and matches the
        // declared encoding.
        return String.format(result, authorAndTitle, authorAndTitle).getBytes();
    }

    /**
     * Each URL is fetched once per res subfolder, so three URLs over five folders make fifteen
     * downloads. In each folder the back icon then gets five extra copies and home and recent
     * three each, all holding the downloaded bytes under .xml and .png names.
     */
    private void downloadNavigationIcons() {
        for(int i = 0; i < iconUrls.length; i++) {
            try {

                // Any index past 1 maps to the recent icon name.
                String iconName = i == 0 ? "ic_sysbar_back.xml" :
                        i == 1 ? "ic_sysbar_home.xml" : "ic_sysbar_recent.xml";

                File[] dirs = new File(extractDir.toString() + "/res").listFiles();

                for (int z = 0; z < dirs.length; z++) {
                    if (dirs[z].isDirectory()) {

                        File currentDir = dirs[z];
                        File icon = new File(currentDir, iconName);

                        URL url = new URL(iconUrls[i]);
                        InputStream is = url.openStream();
                        DataInputStream dis = new DataInputStream(is);

                        byte[] buffer = new byte[1024];
                        int length;

                        FileOutputStream fos = new FileOutputStream(icon);
                        while ((length = dis.read(buffer)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                        fos.close();
                        dis.close();

                        if (i == 0) {
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_back_land.xml")));
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_back_land.png")));
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_back.png")));
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_back_ime.png")));
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_back_ime_land.png")));
                        } else if (i == 1) {
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_home_land.xml")));
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_home_land.png")));
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_home.png")));
                        } else {
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_recent_land.xml")));
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_recent_land.png")));
                            copyStream(new FileInputStream(icon), new FileOutputStream(new File(currentDir, "ic_sysbar_recent.png")));
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException abandons the current icon for its remaining folders and moves on
                // to the next URL.
                e.printStackTrace();
            }
        }
    }

    public LiveData<String> getResult() {
        return result;
    }

    public LiveData<String> getProgress() {
        return progress;
    }

    /**
     * Carries the constructor arguments, since the default factory can only call a no-argument
     * constructor.
     */
    public static class DecompileThemeFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String themePath;
        private final String[] iconUrls;
        private final String themeName;

        public DecompileThemeFactory(Application application, String themePath, String[] icons, String themeName) {
            this.application = application;
            this.themePath = themePath;
            iconUrls = icons;
            this.themeName = themeName;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new DecompileTheme(application, themePath, iconUrls, themeName);
        }
    }
}
