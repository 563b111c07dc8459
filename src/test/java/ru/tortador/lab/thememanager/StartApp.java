/*
 * Walks through the app as a demonstration rather than asserting anything. open builds an activity
 * from an intent's component class and settles it. settle pumps the main looper in real time so
 * background fetches can post their results. show draws the window, prints the texts that are
 * visible and writes a PNG. The loop over the top row finds out what each click did by checking,
 * in order, for a started activity, a new dialog and an open drawer.
 */
package ru.tortador.lab.thememanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command of the README, not a test: it starts the stub server, starts the launcher of
 * the manifest in Robolectric, and for the main screen, each of its tabs, the drawer and each area
 * of the top row prints the texts on screen and saves a picture in target/start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The output folder can be moved with the start.dir system property; mkdirs in start creates
     * it if it is missing.
     */
    private final File pictures = new File(System.getProperty("start.dir", "target/start"));

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        pictures.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity declared in the manifest, found through the package manager and
        // not named in the code.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = open(launch);
        show(main, "main");

        TabLayout tabs = main.findViewById(R.id.tabsThemes);
        // Starts at 1 because tab 0 was already shown as "main"; tab 0 is selected again
        // afterwards so the row loop runs on the first tab.
        for (int i = 1; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            settle();
            show(main, "tab-" + i);
        }
        tabs.getTabAt(0).select();

        RecyclerView row = main.findViewById(R.id.recycler_maintop);
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            // The latest dialog before the click is kept so that a new one can be detected by
            // comparing identity.
            Dialog before = ShadowDialog.getLatestDialog();
            // Scrolls first so the item is laid out; findViewHolderForAdapterPosition returns null
            // for positions without a view.
            row.scrollToPosition(i);
            settle();
            row.findViewHolderForAdapterPosition(i).itemView.performClick();
            settle();
            Intent started = shadowOf(main).getNextStartedActivity();
            // Drawn before the drawer is checked, so isDrawerVisible sees the state after the
            // scroll has ended.
            draw(main);
            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            // A started activity takes precedence, then a new dialog, then an open drawer; a click
            // that produced none of these is passed over silently.
            if (started != null) {
                show(open(started), "area-" + started.getComponent().getShortClassName());
            } else if (ShadowDialog.getLatestDialog() != before) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                print("dialog", dialog.getWindow().getDecorView());
                dialog.dismiss();
            } else if (drawer.isDrawerVisible(GravityCompat.START)) {
                show(main, "drawer");
                // Closed without animation so the next click lands on the main screen.
                drawer.closeDrawer(GravityCompat.START, false);
                settle();
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so it is visible before
        // settle runs.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the screen fetch its data from the stub server and finish its animations. */
    private static void settle() throws InterruptedException {
        // Always runs the full 3 seconds: each round advances the looper clock by 50 ms and sleeps
        // 50 ms of real time, about 60 rounds in all.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Drawing also ends the scrolls of pagers and drawers, so the texts come after it. */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, which open's setup and settle have already
        // produced.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        return picture;
    }

    private void show(Activity activity, String name) throws IOException {
        Bitmap picture = draw(activity);
        print(name, activity.getWindow().getDecorView());
        File file = new File(pictures, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getAbsolutePath());
    }

    private static void print(String name, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // Printed as, for example, "== tab-1: Title | Button", with texts in the order of a
        // depth-first walk.
        System.out.println("== " + name + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // only what is on screen: not the pages beside the current one
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        // Empty text views are skipped so they add no empty " | " fields.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
