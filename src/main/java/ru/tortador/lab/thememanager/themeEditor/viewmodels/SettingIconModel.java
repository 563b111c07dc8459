/*
 * Downloads a style archive by id and merges its contents into a copy of a packaged theme, saving
 * the result as a new theme file. Construction starts a worker thread that unpacks the download,
 * then unpacks each of its top-level items into a folder named after the part of its name after
 * the last dot; folderByEntry maps entry name to folder. When repackThemes is set, the theme's
 * matching entries are first extracted into themeZipOutput so the downloaded files overlay them;
 * otherwise the downloaded folders stand alone. Each folder is zipped into temp.zip under its
 * entry name, description.xml is replaced, and temp.zip moves into Constants.THEMES_PATH as
 * <themeName>-CST.hwt. result gets "DONE" or the exception message, and the work directory and
 * temp.zip are removed afterwards.
 */
package ru.tortador.lab.thememanager.themeEditor.viewmodels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.zeroturnaround.zip.ZipUtil;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.Managers.StorageManager;
import ru.tortador.lab.thememanager.Network.ApiConfig;

public class SettingIconModel extends AndroidViewModel {

    /**
     * Receives "DONE" on success, or the exception message, which may be null, on failure.
     */
    private MutableLiveData<String> result = new MutableLiveData<>();
    private MutableLiveData<String> progress = new MutableLiveData<>();
    /**
     * When false, theme entries that the style also provides are replaced outright instead of
     * merged.
     */
    private boolean repackThemes = false;
    private String themeName;
    /**
     * Appended to ApiConfig.STYLE_DOWNLOAD_URL to form the download address.
     */
    private String themeId;
    private String themePath;

    private SettingIconModel(Application application, String pathToTheme, String themeName, String themeId, boolean repack) {
        super(application);
        this.themeName = themeName;
        this.themeId = themeId;
        this.repackThemes = repack;
        themePath = pathToTheme;
        startDecompiling();
    }

    /**
     * Linear search returning the first key, in HashMap order, whose value equals the given one,
     * or the literal string "null" when none does.
     */
    private String findKeyByValue(Map<String, String> map, String value){
        for(String o: map.keySet()){
            if (map.get(o).equals(value)) return o;
        }
        return "null";
    }

    /**
     * Children go first since File.delete removes only empty directories; a plain file is deleted
     * directly, which the finally block relies on for temp.zip.
     */
    private void deleteRecursively(File file)
    {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursively(child);

        file.delete();
    }

    /**
     * Creates missing parent folders, then overwrites destFile with sourceFile's contents through
     * a channel transfer; both channels are closed even if the transfer throws.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;

        if(!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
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
     * Throws before any extraction if an entry would land outside destDir; the trailing separator
     * keeps a sibling such as systemui2 from matching systemui. An entry ../x under netZipOutput
     * resolves into the work directory and is rejected.
     */
    private void checkZipEntries(File zip, File destDir, Charset charset) throws IOException {
        String base = destDir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = charset != null ? new ZipFile(zip, charset) : new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!new File(destDir, name).getCanonicalPath().startsWith(base))
                    throw new IOException("Invalid zip entry: " + name);
            }
        }
    }

    /**
     * Copies source into destinationFolder under its own name, merging into existing folders and
     * overwriting same-named files; netZipOutput/systemui/res/a.png becomes
     * output/systemui/res/a.png. Empty source folders produce nothing, since only copyFile creates
     * folders.
     */
    private void copyRecursively(String sourcePath, String destinationFolder) throws IOException {
        File source = new File(sourcePath);
        File destination = new File(destinationFolder, source.getName());
        if (source.isDirectory()) {
            for (String child : source.list())
                copyRecursively(new File(source, child).getPath(), destination.getPath());
        } else {
            copyFile(source, destination);
        }
    }

    /**
     * Streams the response body to workDir/newStyle.zip through 4 KB buffers; try-with-resources
     * closes every stream and the connection is disconnected even if reading fails.
     */
    private File downloadTheme(File workDir) throws IOException {
        URL url = new URL(ApiConfig.STYLE_DOWNLOAD_URL + themeId);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.connect();

        File pathToNewTheme = new File(workDir, "newStyle.zip");

        pathToNewTheme.createNewFile();

        try (FileOutputStream fos = new FileOutputStream(pathToNewTheme);

             BufferedOutputStream bos = new BufferedOutputStream(fos);

             InputStream is = c.getInputStream();

             BufferedInputStream bis = new BufferedInputStream(is)) {
            byte[] buffer = new byte[4096];
            int read;

            while ((read = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, read);
            }

            bos.flush();
        } finally {
            c.disconnect();
        }
        return pathToNewTheme;
    }

    private void startDecompiling() {

        new Thread(() -> {

            File workDir = null;
            File targetTheme = null;

            try
            {
                // Every intermediate folder lives under this directory, which the finally block
                // wipes as a whole.
                workDir = new File(StorageManager.getInstance().getStyleWorkDir());
                workDir.mkdirs();

                File newTheme = downloadTheme(workDir);
                File unpackedTheme = new File(workDir, "netZipOutput");

                // Each archive is checked with the same charset it is then unpacked with, so the
                // names checked are the names written.
                checkZipEntries(newTheme, unpackedTheme, StorageManager.getInstance().useCp866Charset() ? Charset.forName("CP866") : null);

                if (StorageManager.getInstance().useCp866Charset())
                    ZipUtil.unpack(newTheme, unpackedTheme, Charset.forName("CP866"));
                else
                    ZipUtil.unpack(newTheme, unpackedTheme);

                // Only the extracted contents are needed from here on.
                newTheme.delete();

                Map<String, String> folderByEntry = new HashMap<>();

                // Listed before any folder is created below, so the new folders are not revisited;
                // each listed item is unpacked as an archive.
                File[] dir = unpackedTheme.listFiles();
                for( int i = 0; i < dir.length; i++){
                    String currentDirName = dir[i].getName();
                    // Example: com.android.systemui gives systemui; a name with no dot is kept
                    // whole, since lastIndexOf returns -1 and substring(0) is the entire name.
                    String folderName = dir[i].getName().substring(dir[i].getName().lastIndexOf(".")+1);
                    folderByEntry.put(currentDirName, folderName);

                    File currentDir = new File(unpackedTheme, folderName);

                    checkZipEntries(dir[i], currentDir, StorageManager.getInstance().useCp866Charset() ? Charset.forName("CP866") : null);

                    if (StorageManager.getInstance().useCp866Charset())
                        ZipUtil.unpack(dir[i], currentDir, Charset.forName("CP866"));
                    else
                        ZipUtil.unpack(dir[i], currentDir);

                    // The inner archive is removed once unpacked, leaving only folders in
                    // netZipOutput for the copy step.
                    dir[i].delete();
                }

                File theme = new File(themePath);

                File tempZip = new File(theme.getParent(), "temp.zip");

                targetTheme = tempZip;

                tempZip.createNewFile();

                // Copies the original theme into temp.zip; from here on the original file is only
                // read.
                copyStream(new FileInputStream(theme), new FileOutputStream(tempZip));

                File output = new File(workDir, "themeZipOutput");
                output.mkdirs();

                for (String key: folderByEntry.keySet()) {
                    // With repacking off the loop does nothing, so output receives only the
                    // downloaded folders copied below.
                    if (!repackThemes) continue;
                    String zipName = folderByEntry.get(key);

                    File extractDestZip = new File(output, zipName + ".zip");
                    File extractDest = new File(output, zipName);

                    // Extracts the theme's own archive for this entry; if the theme lacks it, no
                    // file appears and the folder is filled from the style alone.
                    ZipUtil.unpackEntry(theme, key, extractDestZip);

                    if (extractDestZip.exists()) {
                        checkZipEntries(extractDestZip, extractDest, StorageManager.getInstance().useCp866Charset() ? Charset.forName("CP866") : null);

                        if (StorageManager.getInstance().useCp866Charset())
                            ZipUtil.unpack(extractDestZip, extractDest, Charset.forName("CP866"));
                        else
                            ZipUtil.unpack(extractDestZip, extractDest);

                    }

                    // Removes the intermediate zip so only folders remain in output for the
                    // packing loop.
                    extractDestZip.delete();
                }


                // Runs after the theme's entries are extracted, so downloaded files overwrite
                // theme files with the same relative path.
                for (File unpackedThemeDir: unpackedTheme.listFiles()) {
                    copyRecursively(unpackedThemeDir.getAbsolutePath(), output.getAbsolutePath());
                }

                // output.listFiles is read once, so the zip files packed into output during this
                // loop are not visited.
                for (File tmpDir: output.listFiles()) {
                    // Every folder in output is named after a value of folderByEntry, so a key
                    // is always found here.
                    String name = findKeyByValue(folderByEntry, tmpDir.getName());
                    File targetDir = new File(output, name);
                    // Example: folder systemui becomes the file output/com.android.systemui, which
                    // is then written into temp.zip.
                    ZipUtil.pack(tmpDir, targetDir);
                    try {
                        ZipUtil.addEntry(tempZip, name, targetDir);
                    } catch (Exception ex) {
                        // the entry may already exist; it is replaced below
                    }

                    // Runs whether or not addEntry succeeded, so the entry ends up with the new
                    // content either way.
                    ZipUtil.replaceEntry(tempZip, name, targetDir);

                    deleteRecursively(tmpDir);
                }

                // Replaced last so the stored title reflects themeName.
                ZipUtil.replaceEntry(tempZip, "description.xml", buildDescription());
                // renameTo returns false instead of throwing, so a failed move becomes an
                // IOException here and its message reaches result.
                if (!tempZip.renameTo(new File(Constants.THEMES_PATH, themeName+"-CST.hwt")))
                    throw new IOException("Could not move the theme to " + Constants.THEMES_PATH);

                result.postValue("DONE");
            } catch (Exception ex) {
                // No crash report is sent here; the exception is only logged and its message
                // posted.
                ex.printStackTrace();
                result.postValue(ex.getMessage());
            } finally {
                if (workDir != null)
                    deleteRecursively(workDir);

                // After a successful rename temp.zip no longer exists at this path, so this only
                // removes it when the run failed.
                if (targetTheme != null)
                    deleteRecursively(targetTheme);
            }

        }).start();
    }

    /**
     * htmlEncode escapes characters such as & in the theme name so the XML stays well formed; the
     * same value fills title and title-cn.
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

        return String.format(result, authorAndTitle, authorAndTitle).getBytes();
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
    public static class SettingIconModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String themeName;
        private final String themeId;
        private final String themePath;
        private final boolean repackThemes;

        public SettingIconModelFactory(Application application, String themePath, String themeName, String themeId, boolean repackThemes) {
            this.application = application;
            this.themeName = themeName;
            this.themeId = themeId;
            this.repackThemes = repackThemes;
            this.themePath = themePath;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored; the unchecked cast holds only when SettingIconModel is the
            // requested class.
            return (T) new SettingIconModel(application, themePath, themeName, themeId, repackThemes);
        }
    }
}
