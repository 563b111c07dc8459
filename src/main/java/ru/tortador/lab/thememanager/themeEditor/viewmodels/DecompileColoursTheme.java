/*
 * Reads the colour values of a packaged theme in the background and publishes them as a
 * name-to-colour table. Construction starts a worker thread that copies the theme to temp.zip
 * beside it and pulls the com.android.systemui entry out into a work directory. It then pulls
 * theme.xml out of that inner archive and parses its color tags over a table of built-in defaults.
 * The table goes to colours, or plain defaults when either archive entry is missing; any exception
 * instead posts "Error" to message and is reported through Firebase Crash. The work directory and,
 * if it was created, temp.zip are removed at the end of the run whether it succeeds or fails.
 */
package ru.tortador.lab.thememanager.themeEditor.viewmodels;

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

    /**
     * Holds "Error" after a failed run; nothing else is posted to it.
     */
    private MutableLiveData<String> message = new MutableLiveData<>();
    /**
     * Set once per run from the worker thread with postValue, so observers receive it on the main
     * thread; it stays empty until the run finishes.
     */
    private MutableLiveData<Hashtable<String, String>> colours = new MutableLiveData<>();
    private final String themePath;

    /**
     * Private so instances come only from ColoursThemeFactory; since the work starts here, each
     * constructed instance starts one background run.
     */
    private DecompileColoursTheme(Application application, String themePath) {
        super(application);
        this.themePath = themePath;
        startDecompiling();
    }

    /**
     * Depth-first: children go before their directory, because File.delete removes only empty
     * directories. Failed deletions are ignored.
     */
    private void deleteRecursively(File file)
    {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursively(child);

        file.delete();
    }

    /**
     * Copies in 1 KB chunks until read reports end of stream, then closes both streams, so each
     * call needs freshly opened streams that are not reused afterwards.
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
     * Starts from defaultColours, so any key absent from the file keeps its default, and a color
     * name repeated in the file ends with its last value. Example: a root holding <color
     * name="qs_tile_tint_on">#ff0000</color> yields all defaults with qs_tile_tint_on mapped to
     * #ff0000.
     */
    private Hashtable<String, String> parseColours(File fileXml) {
        Hashtable<String, String> tmpStrings = defaultColours();

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new FileInputStream(fileXml), null);
            parser.nextTag();
            // Accepts a root tag of any name; only its direct children are examined below.
            parser.require(XmlPullParser.START_TAG, null, parser.getName());

            // The first END_TAG met at this level is the root's own, which ends the loop; each
            // child's end tag is consumed inside the branches below.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("color")) {
                    parser.require(XmlPullParser.START_TAG, null, "color");
                    String tag = parser.getAttributeValue(null, "name");
                    String text = "";
                    // An empty <color/> gives END_TAG here, which is consumed and leaves the value
                    // as the empty string; with text present, nextTag moves on to the color's end
                    // tag.
                    if (parser.next() == XmlPullParser.TEXT) {
                        text = parser.getText();
                        parser.nextTag();
                    }

                    tmpStrings.put(tag, text);
                } else {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        throw new IllegalStateException();
                    }
                    // skip an unknown tag together with its children
                    int depth = 1;
                    // depth counts open tags: for <a><b/></a>, depth goes to 2 at b, back to 1 at
                    // </b> and to 0 at </a>, leaving the parser on the skipped tag's end.
                    while (depth != 0) {
                        switch (parser.next()) {
                            case XmlPullParser.END_TAG:
                                depth--;
                                break;
                            case XmlPullParser.START_TAG:
                                depth++;
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse or read error keeps whatever colours were collected before it, on top of the
            // defaults.
            e.printStackTrace();
        }

        return tmpStrings;
    }

    private void startDecompiling() {

        new Thread(() -> {

            File zipToDelete = null;

            try
            {

                File workDir = new File(StorageManager.getInstance().getDecompileDir());
                workDir.mkdir();

                File systemUiZip = new File(workDir, "systemui.zip");
                File systemUiUnzipped = new File(workDir, "systemui");
                systemUiUnzipped.mkdirs();

                File theme = new File(themePath);
                // temp.zip sits next to the theme file, so that folder must be writable; an
                // existing temp.zip there is overwritten by the copy.
                File tempZip = new File(theme.getParent(), "temp.zip");
                // Recorded before the file is created so the finally block removes it even when
                // the copy fails.
                zipToDelete = tempZip;
                tempZip.createNewFile();

                copyStream(new FileInputStream(theme), new FileOutputStream(tempZip));

                // If the theme has no com.android.systemui entry, systemui.zip is not written and
                // the exists check below falls back to the defaults.
                ZipUtil.unpackEntry(theme, "com.android.systemui", systemUiZip);

                if (systemUiZip.exists()){
                    File themeXml = new File(systemUiUnzipped, "theme.xml");
                    ZipUtil.unpackEntry(systemUiZip, "theme.xml", themeXml);

                    if (themeXml.exists()) {
                        colours.postValue(parseColours(themeXml));
                    } else colours.postValue(defaultColours());
                } else colours.postValue(defaultColours());
            } catch (Exception ex)
            {
                message.postValue("Error");
                ex.printStackTrace();
                // CrashLogException carries only the message text, so the stack trace appears only
                // in the local log printed above.
                FirebaseCrash.report(new CrashLogException(ex.getMessage()));
            } finally {

                // Runs after success and failure alike, removing systemui.zip and the extracted
                // theme.xml.
                deleteRecursively(new File(StorageManager.getInstance().getDecompileDir()));

                if (zipToDelete!= null)
                    zipToDelete.delete();
            }

        }).start();
    }

    /**
     * Builds a new table on each call, so parseColours can overwrite entries without changing the
     * defaults seen by later calls.
     */
    private Hashtable<String, String> defaultColours() {

        Hashtable<String, String> defaultColours = new Hashtable<String, String>();

        defaultColours.put("qs_panel_background_lite", "#2d2d2d");
        defaultColours.put("qs_panel_background", "#2d2d2d");
        defaultColours.put("qs_tile_tint_on", "#ffffff");
        defaultColours.put("qs_tile_tint_opening", "#ffffff");
        defaultColours.put("qs_tile_tint_off", "#8c8c8c");
        defaultColours.put("qs_tile_tint_disable", "#8c8c8c");
        defaultColours.put("volume_slider_inactive", "#00c19f");
        defaultColours.put("volume_image_color", "#00c19f");
        defaultColours.put("notification_header_clock_text_color", "#ffffff");
        defaultColours.put("notification_header_clock_text_color_pressed", "#ffffff");
        defaultColours.put("notification_header_icon_color", "#ffffff");
        defaultColours.put("status_bar_brightness_image_color", "#ffffff");
        defaultColours.put("navigation_bar_icon_luncher_color", "#000000");
        defaultColours.put("navigation_bar_icon_color_black", "#000000");
        defaultColours.put("navigation_bar_icon_color", "#000000");
        return defaultColours;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    /**
     * Exposed as LiveData so observers cannot post values; only the worker thread writes.
     */
    public LiveData<Hashtable<String, String>> getColours() {
        return colours;
    }

    /**
     * Carries the theme path into the private constructor, since the default factory can only call
     * a no-argument constructor.
     */
    public static class ColoursThemeFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String themePath;

        public ColoursThemeFactory(Application application, String themePath) {
            this.application = application;
            this.themePath = themePath;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new DecompileColoursTheme(application, themePath);
        }
    }
}
