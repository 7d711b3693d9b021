/*
 * Walks the app screen by screen under Robolectric. After starting a fresh backend, it launches a
 * first activity, lets each one settle, and prints its visible texts and a screenshot. It then
 * follows the next intent that activity started. The walk ends when no next intent comes, when an
 * intent has no component, or after MAX_SCREENS screens, and the backend is stopped in every case.
 */
package com.galridex.reader.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The program's start under Robolectric (run by StartMain, not by Surefire): starts the backend stand-in,
 * launches the manifest's launcher activity (or -Dactivity=...), follows each activity that the app starts,
 * and shows each screen: its visible texts on stdout and a screenshot in target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Caps the walk, so screens that keep starting each other cannot loop forever.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.startFresh();
        System.out.println("backend stand-in at " + backend.baseUrl());
        try {
            Context app = RuntimeEnvironment.getApplication();
            String name = System.getProperty("activity");
            // An explicit -Dactivity class name wins; otherwise the package's launcher intent is
            // used, which is null when the manifest declares none.
            Intent intent = name != null
                    ? new Intent().setClassName(app, name)
                    : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                System.out.println("the manifest names no launcher activity");
                return;
            }
            for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                settle(activity);
                show(screen, activity);
                intent = shadowOf(activity).getNextStartedActivity();
                // Activities started from the application context are recorded on the
                // application's shadow, not on the activity's.
                if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An implicit intent has no component to load, and getComponent().getClassName()
                // on the next round would throw a NullPointerException.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("starts an outside activity: " + intent);
                    intent = null;
                }
            }
        } finally {
            backend.stop();
        }
    }

    /** Lets background work and the main looper run for three seconds, or up to twenty while the screen starts no next one. */
    private static void settle(Activity activity) throws InterruptedException {
        // The first 30 rounds of 100 ms (3 s) always run. After that, it keeps waiting only while
        // neither shadow holds a next intent, up to 200 rounds (20 s). peek leaves the intent
        // queued for start() to take.
        for (int i = 0; i < 200 && (i < 30 || (shadowOf(activity).peekNextStartedActivity() == null
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        for (String t : texts) System.out.println("   " + t);
        // createBitmap rejects a zero width or height, so a decor view that was never laid out
        // still gets a 1 by 1 image.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Screen 2 showing an activity class Foo is saved as target/screenshots/2-Foo.png.
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   [screenshot " + png.getPath() + "]");
    }

    private static void collectTexts(View v, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole. Texts come out in depth-first order, and empty ones are left out.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), texts);
        }
    }
}
