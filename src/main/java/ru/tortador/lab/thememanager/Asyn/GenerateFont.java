/*
 * Builds a font theme package in the background from a bundled asset folder, one bitmap and a font
 * name. doInBackground runs four steps in order: it copies every file under the gen_font assets
 * into the framework folder, writes the bitmap out as preview and font images, writes a
 * description.xml holding the font name, and then zips the framework folder into fontName.hwt in
 * the output folder. Set the bitmap with setYourBitmap and add callbacks before execute, because
 * they are read on the worker thread and after it. When the task ends, each registered callback's
 * onDone runs.
 */
package ru.tortador.lab.thememanager.Asyn;

import android.content.Context;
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

public class GenerateFont extends AsyncTask<String, Integer, String> {

    private Bitmap yourBitmap;
    private Context context;
    /**
     * This is a set, so a callback registered twice still gets one onDone call, and the order of
     * the calls is not defined.
     */
    private Set<Callback> callbacks = new HashSet<>();

    private String fontName;

    public void setYourBitmap(Bitmap yourBitmap) {
        this.yourBitmap = yourBitmap;
    }

    public GenerateFont(Context context, String fontName) {
        this.fontName = fontName;
        this.context = context;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    protected String doInBackground(String... params) {
        // The zip step comes last because it packs whatever the framework folder holds at that
        // moment, so anything written after it would be missing from the .hwt. The params argument
        // is not read and the result is always null.
        copyAssets();
        createIgms();
        generateXML();
        ZipUtil.pack(new File(Constants.generatedPathCopyFramework), new File(Constants.generatedPathOutputFinal, fontName + ".hwt")); //Generate HWT
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // onPostExecute runs on the main thread after doInBackground returns. It also runs when a
        // copy, image or XML write failed, because those steps log or print their errors and go
        // on.
        for (Callback callback : callbacks) {
            callback.onDone();
        }
    }

    private void copyAssets() {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // If listing fails, files stays null and no asset is copied, but the build still goes
            // on.
            files = assetManager.list("gen_font");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        if (files != null) {
            for (String filename : files) {
                // Each file has its own try, so one failed copy is logged and the remaining files
                // are still copied.
                try {
                    InputStream in = assetManager.open("gen_font/" + filename);
                    File outFile = new File(Constants.generatedPathCopyFramework, filename);
                    OutputStream out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                }
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks and writes only the count that read returns, so a short last
        // chunk of, say, 300 bytes writes just those 300. Neither stream is closed here; the
        // caller closes them.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void createIgms() {
        String[] igmsNmaes = {
                "pic_font_default.jpg",
                "cover.jpg",
                "preview_fonts_0.jpg",
                "preview_unlock_0.jpg"
        };
        // Writes the same bitmap under all four names into the preview folder.
        for (int i = 0; i < igmsNmaes.length; i++) {
            saveThisIgm(yourBitmap, igmsNmaes[i], false);
        }
        // Index 0, pic_font_default.jpg, is written a second time, this time into the font folder.
        saveThisIgm(yourBitmap, igmsNmaes[0], true);
    }

    /**
     * inFontFolder true writes into generatedPathFont and false into generatedPathPreview. Errors are
     * printed and swallowed, so a failed image does not stop the package from being built.
     */
    private void saveThisIgm(Bitmap bitmap, String fileName, boolean inFontFolder) {
        FileOutputStream fileOutputStream = null;
        try {
            File file;
            if (inFontFolder) {
                file = new File(Constants.generatedPathFont, fileName);
            }
            else {
                file = new File(Constants.generatedPathPreview, fileName);
            }
            new File(Constants.generatedPathPreview).mkdirs();
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect. If no bitmap was set,
            // this call throws after the file has been opened, and the catch prints the error.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void generateXML() {
        StringBuilder sb = new StringBuilder();
        // The font name goes into three elements: title, title-cn and font. The other fields are
        // fixed text, and briefinfo is left empty.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append("\n");
        sb.append("<HwTheme>");
        sb.append("\n");
        sb.append("<title>");
        sb.append(fontName);
        sb.append("</title>");
        sb.append("\n");
        sb.append("<title-cn>");
        sb.append(fontName);
        sb.append("</title-cn>");
        sb.append("\n");
        sb.append("<author>");
        sb.append("Sample Studio");
        sb.append("</author>");
        sb.append("\n");
        sb.append("<designer>");
        sb.append("Sample Studio");
        sb.append("</designer>");
        sb.append("\n");
        sb.append("<screen>");
        sb.append("HD");
        sb.append("</screen>");
        sb.append("\n");
        sb.append("<version>");
        sb.append("1.0");
        sb.append("</version>");
        sb.append("\n");
        sb.append("<osversion>");
        sb.append("6.0.1");
        sb.append("</osversion>");
        sb.append("\n");
        sb.append("<font>");
        sb.append(fontName);
        sb.append("</font>");
        sb.append("\n");
        sb.append("<briefinfo>");
        sb.append("");
        sb.append("</briefinfo>");
        sb.append("\n");
        sb.append("</HwTheme>");
        File file_xml = new File(Constants.generatedPathCopyFramework, "description.xml");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file_xml)) {

            String xmlString = sb.toString();
            // getBytes() uses the platform default charset, which is UTF-8 on Android and so
            // matches the encoding the header declares.
            fileOutputStream.write(xmlString.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onDone();
    }
}
