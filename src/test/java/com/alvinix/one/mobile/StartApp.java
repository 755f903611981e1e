/*
 * Robolectric test that launches the app and reports the screen it lands on. launch resolves the
 * launcher activity and follows each started activity through settle, which idles the main looper
 * until a new activity intent appears. start then prints the screen's class, the latest toast and
 * the visible texts gathered by collectTexts, and saveScreen renders the decor view to a PNG.
 */
package com.alvinix.one.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: launches the manifest's launcher activity as Android does, follows the
 * activities it starts, then prints what the last screen shows and saves it as target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // The latest toast text is null when no toast was shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.print(texts);
        System.out.println("Saved: " + saveScreen(screen, "start"));
    }

    /**
     * Starts the launcher activity from the manifest's MAIN/LAUNCHER intent, then each activity it
     * starts in turn, and returns the one the user lands on.
     */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ServiceDeskApp.instance().getPackageName());
        // The first resolved activity is taken; with none, get(0) throws and the test fails.
        ResolveInfo launcher = ServiceDeskApp.instance().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = null;
        // At most five hops, so screens that keep starting each other cannot loop forever.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            // setup drives the activity through create, start, post-create, resume and visible.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = settle();
        }
        return activity;
    }

    /**
     * Runs the main looper while background work finishes; returns the next started activity, if any.
     */
    public static Intent settle() throws InterruptedException {
        // Up to 100 rounds, each idling 100 ms of looper time plus 20 ms of real sleep so
        // background threads can post their results; about 10 s of looper time in all.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each call takes the intent off the queue of started activities, so it is seen once.
            Intent next = shadowOf(ServiceDeskApp.instance()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields print their hint in brackets instead, e.g. a hint Search prints as
            // [Search].
            if (text.length() > 0) {
                out.append(text.getText()).append('\n');
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                out.append('[').append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static File saveScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, since createBitmap rejects zero sizes when the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
