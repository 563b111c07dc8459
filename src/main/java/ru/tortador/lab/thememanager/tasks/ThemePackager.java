/*
 * Builds a theme archive. Callers set the bitmap with setPreview and register listeners before
 * execute(); doInBackground ignores its parameters. It copies every asset under gen_font into
 * generatedPathCopyFramework, then writes the preview bitmap under four names into
 * generatedPathPreview and once into generatedPathFont. After that it writes description.xml and
 * packs the directory. onPostExecute then calls onPackagingDone on each registered listener.
 */
package ru.tortador.lab.thememanager.tasks;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.zeroturnaround.zip.ZipUtil;

import ru.tortador.lab.thememanager.Managers.Constants;

/**
 * AsyncTask that fills generatedPathCopyFramework with fonts, previews and description.xml. It
 * then passes that directory and themeName + ".hwt" in generatedPathOutputFinal to ZipUtil.pack.
 * Listeners are notified on the UI thread.
 */
public class ThemePackager extends AsyncTask<String, Void, String> {

    public interface CompletionListener {
        void onPackagingDone();
    }

    private AssetManager assets;
    /**
     * A HashSet, so adding the same listener twice notifies it once, in no set order.
     */
    private Set<CompletionListener> listeners = new HashSet<>();
    private String themeName;
    private Bitmap preview;

    public ThemePackager(AssetManager assets, String themeName) {
        this.themeName = themeName;
        this.assets = assets;
    }

    private void copyFonts() {
        String[] files = null;
        try {
            files = assets.list("gen_font");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        // If listing the assets failed, files stays null and no fonts are copied.
        if(files == null) return;
        for(String filename : files) {
            try {
                InputStream in = assets.open("gen_font/" + filename);
                // A failure to open or write one file is logged and the loop moves on to the next
                // font.
                File outFile = new File(Constants.generatedPathCopyFramework, filename);
                OutputStream out = new FileOutputStream(outFile);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }

    private void savePreviews() {
        String[] names = {"pic_font_default.jpg", "cover.jpg", "preview_fonts_0.jpg", "preview_unlock_0.jpg"};
        for (String name : names) {
            savePreview(preview, name, false);
        }
        // The same bitmap also goes into generatedPathFont under the name pic_font_default.jpg.
        savePreview(preview, "pic_font_default.jpg", true);
    }

    private void savePreview(Bitmap bitmap, String name, boolean isCache) {
        FileOutputStream out = null;
        try {
            File f;
            if(!isCache) f = new File(Constants.generatedPathPreview, name);
            else f = new File(Constants.generatedPathFont, name);
            // Creates the preview directory and its parents on each call; generatedPathFont is not
            // created here.
            new File(Constants.generatedPathPreview).mkdirs();
            out = new FileOutputStream(f);
            // Writes PNG data whatever the file extension; Bitmap ignores the quality value for
            // lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if (out != null) {
                    out.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeDescription() {
        // themeName is inserted verbatim into title, title-cn and font, without XML escaping; the
        // other fields are fixed text.
        String description = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "\n<HwTheme>" +
                        "\n<title>" + themeName + "</title>" +
                        "\n<title-cn>" + themeName + "</title-cn>" +
                        "\n<author>" + "Example Studio" + "</author>" +
                        "\n<designer>" + "Example Studio" + "</designer>" +
                        "\n<screen>" + "HD" + "</screen>" +
                        "\n<version>" + "1.0" + "</version>" +
                        "\n<osversion>" + "6.0.1" + "</osversion>" +
                        "\n<font>" + themeName + "</font>" +
                        "\n<briefinfo>" + "" + "</briefinfo>" +
                        "\n</HwTheme>";
        File descr = new File(Constants.generatedPathCopyFramework, "description.xml");
        try(FileOutputStream out = new FileOutputStream(descr)) {
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the XML declaration.
            out.write(description.getBytes());
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // These steps must finish writing into generatedPathCopyFramework before ZipUtil.pack runs.
        // Each step handles its own errors, so ZipUtil.pack runs even if some files are missing.
        copyFonts();
        savePreviews();
        writeDescription();
        // Packs the directory's contents into themeName + ".hwt"; the output directory must exist
        // for the file to be created.
        ZipUtil.pack(new File(Constants.generatedPathCopyFramework),
                new File(Constants.generatedPathOutputFinal, themeName + ".hwt"));
        return null;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    /**
     * result is not passed on; listeners only learn that packaging finished.
     */
    protected void notifyListeners(String result) {
        for(CompletionListener listener : listeners) {
            listener.onPackagingDone();
        }
    }

    public void addListener(CompletionListener completionListener) {
        listeners.add(completionListener);
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread, so listeners may touch views directly.
        notifyListeners(s);
    }
}
