/*
 * Static helpers for the theme-editor tests. themeFromServer resets the server and HWThemes and
 * downloads a theme file into HWThemes. editor builds the intent that opens a tool, and pickFile
 * answers the file chooser the tool started. nameTheme and dialogText work on the latest dialog.
 * entries and read look inside the zip that an editor tool produces, including one zip nested
 * inside it.
 */
package ru.tortador.lab.thememanager.themeEditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nbsp.materialfilepicker.FilePickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the theme-editor tests share: a theme in HWThemes, the file chooser, dialogs and zips. */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** Resets the stub server and HWThemes, grants storage and puts the server's theme NAME in HWThemes. */
    public static File themeFromServer(String name) throws IOException {
        // The reset empties HWThemes, so it has to come before the download that writes into it.
        TestSupport.reset();
        // Write access is granted before any editor activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File theme = new File(Constants.THEMES_PATH, name + ".hwt");
        // Fetched straight from mirror-a with OkHttp; a status other than 200 fails the test
        // before anything is written.
        String url = "http://mirror-a.example/THEMES_EMUI/Themes/" + name + "/" + name + ".hwt";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
             FileOutputStream out = new FileOutputStream(theme)) {
            assertEquals(200, response.code());
            // The whole body is read into memory and written to the .hwt file in one step.
            out.write(response.body().bytes());
        }
        return theme;
    }

    public static Intent editor(String tool) {
        // The FRAGMENT extra picks which editor tool BaseEditorActivity shows, for example
        // SETTINGS_ICONS.
        return new Intent(RuntimeEnvironment.getApplication(), BaseEditorActivity.class).putExtra("FRAGMENT", tool);
    }

    /** Taps FILE in the chooser that the activity's fragment started, and hands its answer back. */
    public static void pickFile(Activity activity, File file) {
        // Must be called after the fragment has started the chooser for a result; the request
        // taken here is the one that is answered.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        // The chooser's list is taken as the first child of its content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Fills the list's items without a layout pass, so getCount and getItemAtPosition work.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // Matches each item against the file name and clicks every item that matches.
            if (file.getName().equals(list.getItemAtPosition(i))) shadowOf(list).performItemClick(i);
        }
        // Passes the chooser's result code and intent back to the activity, as if the chooser had
        // finished on its own.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Types NAME into the name dialog and presses OK. */
    public static void nameTheme(String name) {
        // The latest dialog must be a support AlertDialog, or this cast throws.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found in the dialog, in depth-first order, receives the name.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The text of the view ID in the latest dialog, or "" while it has none. */
    public static String dialogText(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        // A missing view, or one that is not a TextView, gives "" so a waitFor on the text keeps
        // polling.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /**
     * Depth first, returning the first match in pre-order, or null when no view of that type
     * exists.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The entry names of a zip, with those of its nested zip ENTRY as "ENTRY/name". */
    public static List<String> entries(File zip, String nested) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) names.add(entry.getName());
            // When the nested entry is absent, only the outer zip's names are returned.
            if (file.getEntry(nested) != null) {
                try (ZipInputStream in = new ZipInputStream(file.getInputStream(file.getEntry(nested)))) {
                    // Nested names get the prefix, for example "com.android.settings/res/...", so
                    // they can be told apart from outer entries.
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) names.add(nested + "/" + entry.getName());
                }
            }
        }
        return names;
    }

    /** The bytes of NAME inside the nested zip ENTRY of a zip. */
    public static byte[] read(File zip, String nested, String name) throws IOException {
        try (ZipFile file = new ZipFile(zip);
             ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(file.getInputStream(file.getEntry(nested)).readAllBytes()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals(name)) return in.readAllBytes();
            }
        }
        // Reached only when no entry of the nested zip has that exact name.
        throw new IOException(name + " not in " + nested);
    }
}
