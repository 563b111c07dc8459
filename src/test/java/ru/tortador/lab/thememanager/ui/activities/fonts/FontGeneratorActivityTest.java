/*
 * Drives the font generator from a picked file to a packaged .hwt theme. setUp taps the test
 * button, keeps the chooser request it started for result, and clears started activities so later
 * peeks see only what the generator starts next; pick runs the real FilePickerActivity on that
 * request and feeds its answer back. The shadowed WebView gives the preview real bounds and a page
 * height, which the tests wait on before the packaging step. Packaging runs on AsyncTask's thread
 * pool, which the leaving test watches to see the task complete after the activity is destroyed.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.nbsp.materialfilepicker.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipFile;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;

/**
 * The shadow applies to every WebView created in this class's tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FontGeneratorActivityTest.ShadowRenderedWebView.class)
public class FontGeneratorActivityTest {

    /** Robolectric's WebView takes no size and renders no page; this one does, a page of 100 px. */
    @Implements(WebView.class)
    public static class ShadowRenderedWebView extends ShadowWebView {
        /**
         * The real WebView this shadow belongs to, needed to call View's own setFrame on it.
         */
        @RealObject
        private WebView webView;

        @ForType(View.class)
        interface ViewReflector {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Without this delegation the WebView keeps a width of 0, and the waits on the
            // preview's width never end.
            return reflector(ViewReflector.class, webView).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected int getContentHeight() {
            // A content height of 100 at a scale of 1 gives a page 100 px tall to any code that
            // multiplies the two.
            return 100;
        }

        @Implementation
        protected float getScale() {
            return 1;
        }
    }

    private ActivityController<FontGeneratorActivity> controller;
    private FontGeneratorActivity activity;
    /**
     * Captured once in setUp; pick and the dialog test reuse its intent to return results to the
     * generator.
     */
    private ShadowActivity.IntentForResult chooser;

    @Before
    public void setUp() {
        FontScreens.prepare();
        controller = Robolectric.buildActivity(FontGeneratorActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.bnt_gen_test).performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Cleared so the chooser launch is not mistaken later for the activity the generator
        // starts when packaging ends.
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Picks the file in the chooser that the generator opened and hands its answer back. */
    private void pick(String name) {
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, chooser.intent).setup().get();
        ListView list = (ListView) shadowOf(picker).getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with the file name; performItemClick with a null view, position i
            // and id i lets the picker set its result.
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        // Returns the picker's result code and intent to the generator as if the picker had
        // closed.
        shadowOf(activity).receiveResult(chooser.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aPickedFontBecomesANamedTheme() throws IOException {
        // Starts with the TrueType version tag 0, 1, 0, 0; five bytes in all, so the read of the
        // packaged copy below returns 5.
        byte[] font = {0, 1, 0, 0, 42};
        Files.write(new File(Environment.getExternalStorageDirectory(), "Sample.ttf").toPath(), font);
        pick("Sample.ttf");
        WebView preview = activity.findViewById(R.id.web1);
        View next = activity.findViewById(R.id.bnt_gen_nextStep2);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(next.isShown());

        next.performClick();
        // Child 1 of the flipper is the naming step reached by the first tap.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.vf)).getDisplayedChild());
        ((EditText) activity.findViewById(R.id.fontName_input)).setText("My Font");
        // The preview page is reloaded with the typed name, so its latest data must contain it.
        assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.contains("My Font"));
        // The second tap waits until the preview has a width, which the shadow only gives once the
        // view is laid out.
        TestSupport.waitFor(() -> preview.getWidth() > 0);
        next.performClick();
        // Finished packaging is signalled by the generator starting the next screen; peek leaves
        // that intent queued for the last assertion.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        try (ZipFile hwt = new ZipFile(new File(Constants.THEMES_PATH, "My Font.hwt"))) {
            try (InputStream in = hwt.getInputStream(hwt.getEntry("fonts/DroidSansChinese.ttf"))) {
                // Reading into a 16-byte buffer returns 5, so the font entry holds exactly the
                // picked file's length.
                assertEquals(font.length, in.read(new byte[16]));
            }
            assertTrue(hwt.getEntry("preview/cover.jpg").getSize() > 0);
            assertTrue(hwt.getEntry("preview/preview_fonts_0.jpg").getSize() > 0);
            try (Scanner description = new Scanner(hwt.getInputStream(hwt.getEntry("description.xml")))) {
                // The "\A" delimiter makes the whole file one token, so the title is searched
                // across all of description.xml.
                assertTrue(description.useDelimiter("\\A").next().contains("<title>My Font</title>"));
            }
        }
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isFont", false));
    }

    @Test
    public void leavingWhileTheFontIsPackagedIsNoCrash() throws IOException {
        Files.write(new File(Environment.getExternalStorageDirectory(), "Sample.ttf").toPath(), new byte[]{0, 1, 0, 0});
        pick("Sample.ttf");
        View next = activity.findViewById(R.id.bnt_gen_nextStep2);
        next.performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.web1).getWidth() > 0);
        // The cast exposes completed-task counts, which the plain Executor type of
        // THREAD_POOL_EXECUTOR does not offer.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The count before the tap lets the wait below detect that the packaging task finished
        // even though the activity was destroyed meanwhile.
        long done = tasks.getCompletedTaskCount();
        next.performClick();
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> tasks.getCompletedTaskCount() > done);
    }

    @Test
    public void aFileThatIsNotAFontGetsTheDialog() {
        // A non-font path is returned straight to the generator, skipping the picker, and must
        // bring up the dialog.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(FilePickerActivity.RESULT_FILE_PATH, "/sdcard/notes.txt"));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The next-step button stays hidden, so an unusable file cannot move the generator on.
        assertEquals(View.GONE, activity.findViewById(R.id.bnt_gen_nextStep2).getVisibility());
    }
}
