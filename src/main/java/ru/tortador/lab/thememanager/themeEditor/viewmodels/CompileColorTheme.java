/*
 * Writes a set of named colours into the systemui part of an existing theme archive and saves the
 * result as a new file. The constructor starts compileTheme on a background thread. It copies the
 * source to temp.zip, extracts the com.android.systemui entry or starts from an empty folder,
 * overwrites theme.xml with the colours, and repacks it into temp.zip. It then replaces
 * description.xml and renames temp.zip to themeName-CST.hwt beside the source. The status becomes
 * "DONE" or "Error", and the work directory is removed in both cases.
 */
package ru.tortador.lab.thememanager.themeEditor.viewmodels;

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

    private MutableLiveData<String> statusLiveData;
    private final String themeName;
    private String sourcePath;
    /**
     * Maps colour name to value; each pair becomes one color element, in the table's own key
     * order.
     */
    private final Hashtable<String, String> colors;

    private CompileColorTheme(final Application application, final String sourcePath,
                              final String themeName, final Hashtable<String, String> colors) {
        super(application);
        this.statusLiveData = new MutableLiveData<>();
        this.sourcePath = sourcePath;
        this.themeName = themeName;
        this.colors = colors;
        compileTheme();
    }

    private void deleteRecursively(File parent) {
        if (parent.isDirectory()) {
            for (File child : parent.listFiles()) {
                deleteRecursively(child);
            }
        }

        parent.delete();
    }

    /**
     * Copies in 1 KB chunks until read returns -1, then closes both streams, so callers hand over
     * streams they do not reuse.
     */
    private void copyStream(final InputStream in, final OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }

    private void compileTheme() {
        new Thread(() -> {
            try {
                final File workDir = new File(StorageManager.getDirectories().getSystemUiDir());
                workDir.mkdir();

                final File systemUIZip = new File(workDir, "systemui.zip");
                final File systemUI = new File(workDir, "systemui");
                systemUI.mkdirs();

                final File source = new File(sourcePath);
                // temp.zip is created in the source's own folder, so the renamed result ends up
                // there too.
                File temp = new File(source.getParent(), "temp.zip");
                temp.createNewFile();

                // All later edits go to this copy; the source file itself is only read.
                copyStream(new FileInputStream(source), new FileOutputStream(temp));

                // When the source has no such entry, no file appears, and that selects the add
                // branch below.
                ZipUtil.unpackEntry(source, "com.android.systemui", systemUIZip);
                boolean systemUISet = systemUIZip.exists();
                if (systemUIZip.exists())
                    ZipUtil.unpack(systemUIZip, systemUI, Charset.forName("CP866"));
                else
                    new File(systemUI, "theme.xml").createNewFile();

                // Replaces any theme.xml taken from the archive; the other extracted files are
                // repacked unchanged.
                final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(systemUI, "theme.xml")));
                writer.write(buildColorsXml());
                writer.flush();
                writer.close();

                File dstPath = new File(workDir, "com.android.systemui");
                ZipUtil.pack(systemUI, dstPath);

                // The entry is added when the source lacked it and replaced otherwise.
                if (!systemUISet)
                    ZipUtil.addEntry(temp, "com.android.systemui", dstPath);
                else
                    ZipUtil.replaceEntry(temp, "com.android.systemui", dstPath);

                ZipUtil.replaceEntry(temp, "description.xml", buildDescriptionXml());

                // For example, theme name Ocean gives Ocean-CST.hwt next to the source.
                temp.renameTo(new File(source.getParent(), themeName + "-CST.hwt"));

                statusLiveData.postValue("DONE");
            } catch (Exception e) {
                statusLiveData.postValue("Error");
                e.printStackTrace();
                FirebaseCrash.report(new CrashLogException(e.getMessage()));
            } finally {
                // Runs after success and failure alike, so a later build starts with no leftover
                // systemui files.
                deleteRecursively(new File(StorageManager.getDirectories().getSystemUiDir()));
            }
        }).start();
    }

    private String buildColorsXml() {
        final String keys[] = colors.keySet().toArray(new String[colors.size()]);
        final StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("\n");
        sb.append("<hwthemes>");
        sb.append("\n");
        for (final String key : keys) {
            final String val = colors.get(key);
            // For example, key accent with value #FF0000 gives <color
            // name="accent">#FF0000</color>.
            sb.append(String.format("<color name=\"%s\">%s</color>", key, val));
            sb.append("\n");
        }
        sb.append("</hwthemes>");
        return sb.toString();
    }

    private byte[] buildDescriptionXml() {
        // Same layout as the icon pack builder, with Unknown as the font; htmlEncode keeps the
        // theme name from breaking the XML.
        String title = TextUtils.htmlEncode(themeName.concat(" - By Huawei Themes Manager"));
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
                "This theme is crafted by Huawei Themes Manager, get it on Google Play!" +
                "</briefinfo>\n" +
                "</HwTheme>\n", title, title).getBytes();
    }

    public LiveData<String> getStatus() {
        return statusLiveData;
    }

    public static class CompileColorThemeFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private String sourcePath, themeName;
        private Hashtable<String, String> colors;

        public CompileColorThemeFactory(Application application, final String sourcePath,
                                        final String themeName, final Hashtable<String, String> colors) {
            this.application = application;
            this.sourcePath = sourcePath;
            this.themeName = themeName;
            this.colors = colors;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(final Class<T> modelClass) {
            // modelClass is ignored. Because the constructor is private, this factory is the way
            // to create the model, and each call starts a new compile.
            return (T) new CompileColorTheme(application, this.sourcePath, this.themeName, colors);
        }

    }

}
