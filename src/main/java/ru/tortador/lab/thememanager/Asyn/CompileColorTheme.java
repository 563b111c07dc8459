package ru.tortador.lab.thememanager.Asyn;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.text.TextUtils;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Hashtable;

import org.zeroturnaround.zip.ZipUtil;

import ru.tortador.lab.thememanager.Managers.CrashLogException;
import ru.tortador.lab.thememanager.Managers.StorageManager;

public class CompileColorTheme extends AndroidViewModel {

    /**
     * Path of the source theme archive. It is only read; the result is written into the same
     * folder.
     */
    private String sourcePath;
    private final String themeName;
    /**
     * Color name to value map that becomes theme.xml. The worker thread reads it after the
     * constructor has returned.
     */
    private final Hashtable<String, String> colors;

    /**
     * Set from the worker thread with postValue. It gets "DONE" once every step has run and
     * "Error" when any exception escapes the job.
     */
    private MutableLiveData<String> status = new MutableLiveData<>();

    /**
     * Fields are assigned before startCompile because the worker thread reads them. Being private,
     * instances come only from CompileColorThemeFactory, and each instance runs one compile.
     */
    private CompileColorTheme(Application application, String sourcePath, String themeName, Hashtable<String, String> colors) {
        super(application);
        this.sourcePath = sourcePath;
        this.themeName = themeName;
        this.colors = colors;
        startCompile();
    }

    /**
     * Deletes depth-first, removing children before their parent, because File.delete only removes
     * empty directories.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream, then closes both streams, so
     * each call needs freshly opened streams.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) > 0){
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * All three jobs use the decompile directory and a "temp.zip" beside the source, and each job
     * deletes tempDir when it finishes. Only one job should run at a time.
     */
    private void startCompile() {
        new Thread(() -> {
            try {
                File tempDir = new File(StorageManager.getInstance().getDecompileDir());
                tempDir.mkdir();
                File systemuiZ =  new File(tempDir,  "systemui.zip");
                File systemui = new File(tempDir,  "systemui");
                systemui.mkdirs();
                File inputZip = new File(this.sourcePath);
                // temp.zip sits in the source's own folder, so the final renameTo moves it only
                // within that folder.
                File outputZip = new File (inputZip.getParent(), "temp.zip");
                outputZip.createNewFile();

                // The copy is the archive that gets edited; inputZip is only read from here on.
                copyStream(new FileInputStream(inputZip), new FileOutputStream(outputZip));

                // The exists() checks below treat a missing systemui.zip as a theme that has no
                // such entry.
                ZipUtil.unpackEntry(inputZip, "com.android.systemui", systemuiZ);
                // Records whether the source already had a systemui entry. This flag picks between
                // addEntry and replaceEntry when packing below.
                boolean themeComplateBefore = systemuiZ.exists();
                if (systemuiZ.exists()) {
                    // Entry names inside the nested archive are decoded with the CP866 charset.
                    ZipUtil.unpack(systemuiZ, systemui, Charset.forName("CP866"));
                } else {
                    new File(systemui, "theme.xml").createNewFile();
                }

                // theme.xml is replaced whole, so any colors in the source that are absent from
                // the map are dropped.
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(systemui, "theme.xml")));
                writer.write(buildColorsXml());
                writer.flush();
                writer.close();

                File systemuizs = new File(tempDir, "com.android.systemui");
                // Repacks the whole folder, including every other file unpacked from the original
                // entry.
                ZipUtil.pack(systemui, systemuizs);
                if (!themeComplateBefore) {
                    ZipUtil.addEntry(outputZip, "com.android.systemui", systemuizs);
                } else {
                    ZipUtil.replaceEntry(outputZip, "com.android.systemui", systemuizs);
                }

                // description.xml is rebuilt from themeName on every compile.
                ZipUtil.replaceEntry(outputZip, "description.xml", buildDescription());

                // Example: themeName "Dark" gives Dark-CST.hwt next to the source.
                outputZip.renameTo(new File(inputZip.getParent(), this.themeName + "-CST" + ".hwt")); // set new name with hwt extension

                status.postValue("DONE");
            } catch (Exception e) {
                status.postValue("Error");
                e.printStackTrace();
                FirebaseCrash.report(new CrashLogException(e.getMessage()));
            } finally {
                // Runs after success and after failure. temp.zip lives beside the source, not in
                // this directory, so this call does not remove it.
                deleteRecursive(new File(StorageManager.getInstance().getDecompileDir()));
            }
        }).start();
    }

    private String buildColorsXml() {
        String s[] = colors.keySet().toArray(new String[colors.size()]);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("\n")
                        .append("<hwthemes>").append("\n");

        for(String key: s) {
            stringBuilder.append(String.format("<color name=\"%s\">%s</color>", key, colors.get(key))).append("\n");
        }

        return stringBuilder.append("</hwthemes>").toString();
    }

    /**
     * Both title tags get the HTML-escaped name; for example, themeName "A&B" becomes "A&amp;B -
     * By Huawei Themes Manager". The bytes use the platform default charset.
     */
    private byte[] buildDescription() {
        String name = TextUtils.htmlEncode(themeName.concat(" - By Huawei Themes Manager"));
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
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
                "</HwTheme>\n", name, name).getBytes();
    }

    public LiveData<String> getStatus() {
        return status;
    }

    /**
     * Holds the constructor arguments, because ViewModelProvider can only create a model with
     * parameters through a factory.
     */
    public static class CompileColorThemeFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String sourcePath;
        private final String themeName;
        private Hashtable<String, String> colors;

        public CompileColorThemeFactory(Application application, String sourcePath, String themeName, Hashtable<String, String> colors) {
            this.application = application;
            this.sourcePath = sourcePath;
            this.themeName = themeName;
            this.colors = colors;
        }

        /**
         * Ignores modelClass and always returns a new CompileColorTheme. ViewModelProvider caches
         * the result per owner, so one owner starts one compile job.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new CompileColorTheme(this.application, this.sourcePath, this.themeName, this.colors);
        }
    }
}
