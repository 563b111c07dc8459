package ru.tortador.lab.thememanager.Asyn;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.util.Xml;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.zeroturnaround.zip.ZipUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.tortador.lab.thememanager.Managers.CrashLogException;
import ru.tortador.lab.thememanager.Managers.StorageManager;

public class DecompileColoursTheme extends AndroidViewModel {

    private String sourcePath;

    /**
     * Only ever receives "Error"; a successful run leaves it unset.
     */
    private MutableLiveData<String> status = new MutableLiveData<>();
    /**
     * Posted once per successful run, with either the parsed map or the defaults.
     */
    private MutableLiveData<Hashtable<String, String>> colors = new MutableLiveData<>();
    private DecompileColoursTheme(Application application, String path) {
        super(application);
        this.sourcePath = path;
        startDecompile();
    }

    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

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
     * Returns the colors found directly under the hwthemes root. Parse and I/O errors are logged
     * and yield an empty map rather than an exception, so a broken theme.xml shows up as no colors
     * instead of an error status.
     */
    private Hashtable<String, String> parseColorsXml(File colorsXml) {
        try {
            //Create XMlPullParser
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            //Use InputStream
            parser.setInput(new FileInputStream(colorsXml), null);

            // Skips the declaration and whitespace to reach the first start tag; require then
            // throws XmlPullParserException unless that tag is hwthemes.
            parser.nextTag();
            Hashtable<String, String> c = new Hashtable<>();

            parser.require(XmlPullParser.START_TAG, null, "hwthemes");
            // Each child element is consumed through its own end tag, so the first END_TAG this
            // loop sees is the closing hwthemes tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    if (name.equals("color")) {
                        parser.require(XmlPullParser.START_TAG, null, "color");

                        // A color element without a name attribute yields null here. Hashtable.put
                        // then throws NullPointerException, which is not caught in this method.
                        String colorName = parser.getAttributeValue(null, "name");
                        String colorValue = "";
                        // With <color name="a">#fff</color>, next gives TEXT and nextTag lands on
                        // the closing tag. With an empty <color name="a"/>, next is already the
                        // end tag, so the value stays "".
                        if (parser.next() == XmlPullParser.TEXT) {
                            colorValue = parser.getText();
                            parser.nextTag();
                        }

                        // A repeated name overwrites the earlier value.
                        c.put(colorName, colorValue);
                    } else {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            throw new IllegalStateException();
                        }

                        // Example: <foo><bar/></foo> counts 1, then 2 at bar's start, 1 at bar's
                        // end and 0 at foo's end. The parser is left on foo's end tag for the
                        // outer loop's next call.
                        int depth = 1;

                        //Skip the unknown element with all its children
                        while (depth != 0) {
                            switch (parser.next()) {
                                case XmlPullParser.START_TAG:
                                    depth++;
                                    break;
                                case XmlPullParser.END_TAG:
                                    depth--;
                                    break;
                            }
                        }
                    }
                }
            }
            return c;


        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught parse or I/O errors.
        return new Hashtable<>();
    }

    private void startDecompile() {
        new Thread(() -> {
            // Declared outside the try so the finally block can delete temp.zip.
            File outputZip = null;
            try {
                File tempDir = new File(StorageManager.getInstance().getDecompileDir());
                tempDir.mkdir();
                File systemuiZ =  new File(tempDir,  "systemui.zip");
                File systemui = new File(tempDir,  "systemui");
                systemui.mkdirs();
                File inputZip = new File(this.sourcePath);
                outputZip = new File (inputZip.getParent(), "temp.zip");
                outputZip.createNewFile();

                //Copy the source theme to a temporary zip
                copyStream(new FileInputStream(inputZip), new FileOutputStream(outputZip));
                // The check below relies on systemuiZ existing only when the archive holds that
                // entry.
                ZipUtil.unpackEntry(inputZip, "com.android.systemui", systemuiZ);

                if (systemuiZ.exists()) {//Get file

                    File colorsXml = new File(systemui, "theme.xml");
                    // Extracts only theme.xml from the nested archive, into the systemui folder.
                    ZipUtil.unpackEntry(systemuiZ, "theme.xml", colorsXml);

                    if (colorsXml.exists()) {
                        // An empty map posted here means theme.xml was present but could not be
                        // parsed.
                        colors.postValue(parseColorsXml(colorsXml));
                    } else {
                        colors.postValue(defaultColors());
                    }
                } else {
                    //Hard code anyway
                    colors.postValue(defaultColors());
                }
            } catch (Exception e) {
                status.postValue("Error");
                e.printStackTrace();
                FirebaseCrash.report(new CrashLogException(e.getMessage()));
            } finally {
                // Runs on success and failure. temp.zip is only a scratch copy in this job, so it
                // is deleted as well.
                deleteRecursive(new File(StorageManager.getInstance().getDecompileDir()));
                if (outputZip != null) {
                    outputZip.delete();
                }
            }
        }).start();
    }

    /**
     * Twelve fixed entries used when the archive has nothing to read. A fresh map is built per
     * call, so the receiver can modify it.
     */
    private Hashtable<String, String> defaultColors() {
        Hashtable<String, String> h = new Hashtable<>();
        h.put("qs_panel_background_lite", "#2d2d2d");
        h.put("qs_panel_background", "#2d2d2d");
        h.put("qs_tile_tint_on", "#ffffff");
        h.put("qs_tile_tint_opening", "#ffffff");
        h.put("qs_tile_tint_off", "#8c8c8c");
        h.put("qs_tile_tint_disable", "#8c8c8c");
        h.put("volume_slider_inactive", "#00c19f");
        h.put("volume_image_color", "#00c19f");
        h.put("notification_header_clock_text_color", "#ffffff");
        h.put("notification_header_clock_text_color_pressed", "#ffffff");
        h.put("notification_header_icon_color", "#ffffff");
        h.put("status_bar_brightness_image_color", "#ffffff");
        return h;
    }
    public LiveData<String> getStatus() {
        return status;
    }

    public LiveData<Hashtable<String, String>> getColors() {
        return colors;
    }

    public static class DecompileColoursThemeFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String sourcePath;

        public DecompileColoursThemeFactory(Application application, String path) {
            this.application = application;
            this.sourcePath = path;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new DecompileColoursTheme(this.application, this.sourcePath);
        }
    }
}
