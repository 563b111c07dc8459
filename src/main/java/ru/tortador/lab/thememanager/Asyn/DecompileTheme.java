package ru.tortador.lab.thememanager.Asyn;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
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

import org.zeroturnaround.zip.ZipUtil;

import ru.tortador.lab.thememanager.Managers.CrashLogException;
import ru.tortador.lab.thememanager.Managers.StorageManager;

public class DecompileTheme extends AndroidViewModel {

    private String sourcePath;
    private File systemuiDir;
    /**
     * Index 0 is the back icon, 1 is home, and 2 or above is recent.
     */
    private String[] navIconUrls;
    private String themeName;

    /**
     * "DONE" on success; otherwise the exception's message, which may be null.
     */
    private MutableLiveData<String> status = new MutableLiveData<>();
    /**
     * A stage name posted before each step of the job.
     */
    private MutableLiveData<String> progress = new MutableLiveData<>();

    private DecompileTheme(Application application, String sourcePath, String[] navIconUrls, String themeName) {
        super(application);
        this.sourcePath = sourcePath;
        this.navIconUrls = navIconUrls;
        this.themeName = themeName;
        startDecompile();
    }

    /**
     * Subfolders are searched too, since the icons live in res/drawable-*. Names are matched by
     * substring, so landscape variants such as ic_sysbar_back_land.xml are removed too.
     */
    private void deleteNavIcons(File inputfile) {
        File[] files = inputfile.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteNavIcons(file);
            } else if (file.getName().contains("ic_sysbar_back")
                    || file.getName().contains("ic_sysbar_home")
                    || file.getName().contains("ic_sysbar_recent")) {
                file.delete();
            }
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream, then closes both streams, so callers pass freshly
     * opened streams.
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
     * Children are removed before their parent, because File.delete only removes empty
     * directories.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    private void startDecompile() {
        new Thread(() -> {
            try {
                File tempDir = new File(StorageManager.getInstance().getDecompileDir());
                tempDir.mkdir();
                File systemuiZ =  new File(tempDir,  "systemui.zip");
                systemuiDir = new File(tempDir,  "systemui");
                systemuiDir.mkdirs();
                File inputZip = new File(this.sourcePath);
                File outputZip = new File (inputZip.getParent(), "temp.zip");
                outputZip.createNewFile();

                progress.postValue("Copying...");
                //Copy the source theme to a temporary zip
                copyStream(new FileInputStream(inputZip), new FileOutputStream(outputZip));
                progress.postValue("Unpacking...");
                ZipUtil.unpackEntry(inputZip, "com.android.systemui", systemuiZ);
                // Decides below whether the repacked folder is added as a new entry or replaces
                // the existing one.
                boolean themeComplateBefore = systemuiZ.exists();
                if (systemuiZ.exists()) {//Get file
                    // Entry names are decoded with the CP866 charset.
                    ZipUtil.unpack(systemuiZ, systemuiDir, Charset.forName("CP866"));
                } else {
                    //Hard code anyway
                    File drawableXXhdpi = new File(systemuiDir + "/res/drawable-xxhdpi");
                    File drawableXhdpi = new File(systemuiDir + "/res/drawable-xhdpi");
                    // Both folders are created because addNavigationButtons writes only into
                    // subfolders that already exist under res.
                    drawableXXhdpi.mkdirs();
                    drawableXhdpi.mkdirs();
                }
                progress.postValue("Cleaning up...");
                // Clears old icons anywhere in the unpacked tree, not only under res, before the
                // new ones are written.
                deleteNavIcons(systemuiDir);

                progress.postValue("Adding navigation buttons...");
                addNavigationButtons();

                progress.postValue("Packing theme...");
                File systemuizs = new File(tempDir, "com.android.systemui");
                // Repacks everything under systemuiDir, including files kept from the original
                // entry.
                ZipUtil.pack(systemuiDir, systemuizs);
                if (!themeComplateBefore) {
                    ZipUtil.addEntry(outputZip, "com.android.systemui", systemuizs);
                } else {
                    ZipUtil.replaceEntry(outputZip, "com.android.systemui", systemuizs);
                }

                // description.xml is regenerated from themeName.
                ZipUtil.replaceEntry(outputZip, "description.xml", buildDescription());

                // Example: themeName "Night" gives Night-CST.hwt in the source's folder.
                outputZip.renameTo(new File(inputZip.getParent(), this.themeName + "-CST" + ".hwt")); // set new name with hwt extension

                //Finish
                status.postValue("DONE");
            } catch (Exception e) {
                status.postValue(e.getMessage());
                e.printStackTrace();
                FirebaseCrash.report(new CrashLogException(e.getMessage()));
            } finally {
                // Runs on success and on failure, removing the unpacked folder and the nested
                // archives.
                deleteRecursive(new File(StorageManager.getInstance().getDecompileDir()));
            }
        }).start();
    }

    /**
     * Both title tags get the HTML-escaped name; for example, "A&B" becomes "A&amp;B - By Huawei
     * Themes Manager". The bytes use the platform default charset.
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

    /**
     * Each URL is downloaded afresh into every subfolder of res under the name for its index, then
     * copied to a _land twin. Example: three URLs and the two folders made for a fresh theme give
     * six downloads and twelve files. An IOException abandons the rest of that icon, including
     * folders not yet written, and the loop moves on to the next URL.
     */
    private void addNavigationButtons() {
        for (int i = 0; i < navIconUrls.length; i++) {
            try {
                String btnName;
                // Every index past 1 maps to recent, so a fourth URL would overwrite the third
                // one's files.
                if (i == 0) {
                    btnName = "ic_sysbar_back.xml";
                } else if (i == 1) {
                    btnName = "ic_sysbar_home.xml";
                } else {
                    btnName = "ic_sysbar_recent.xml";
                }

                File[] dirs = new File(systemuiDir.toString() + "/res").listFiles();
                for (int j = 0; j < dirs.length; j++) {
                    if (dirs[j].isDirectory()) {
                        File file = new File(dirs[j], btnName);
                        // The URL is reopened for every folder, so each folder costs one network
                        // read.
                        InputStream inputStream = new URL(navIconUrls[i]).openStream();
                        DataInputStream dis = new DataInputStream(inputStream);
                        byte[] buffer = new byte[1024];
                        FileOutputStream fos = new FileOutputStream(file);
                        int read;
                        while ((read = dis.read(buffer)) > 0) {
                            fos.write(buffer, 0, read);
                        }
                        fos.close();
                        dis.close();

                        //Copy to land
                        if (i == 0) {
                            // The landscape copy is read back from the file just written, so both
                            // orientations hold identical bytes.
                            File out = new File(dirs[j], "ic_sysbar_back_land.xml");
                            copyStream(new FileInputStream(file), new FileOutputStream(out));
                        } else if (i == 1) {
                            File out = new File(dirs[j], "ic_sysbar_home_land.xml");
                            copyStream(new FileInputStream(file), new FileOutputStream(out));
                        } else {
                            File out = new File(dirs[j], "ic_sysbar_recent_land.xml");
                            copyStream(new FileInputStream(file), new FileOutputStream(out));
                        }
                    }
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    public LiveData<String> getStatus() {
        return status;
    }
    public LiveData<String> getProgress() {
        return progress;
    }

    /**
     * Holds the constructor arguments, because ViewModelProvider can only create a model with
     * parameters through a factory.
     */
    public static class DecompileThemeFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String sourcePath;
        private final String[] navIconUrls;
        private final String themeName;

        public DecompileThemeFactory(Application application, String sourcePath, String[] navIconUrls, String themeName) {
            this.application = application;
            this.sourcePath = sourcePath;
            this.navIconUrls = navIconUrls;
            this.themeName = themeName;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new DecompileTheme(this.application, this.sourcePath, this.navIconUrls, this.themeName);
        }
    }
}
