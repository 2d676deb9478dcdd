/*
 * Launches the app under Robolectric, lets the splash hand over to the next screen, then prints
 * that screen's visible text and saves a PNG of it. The clock is advanced three seconds, and
 * AppRun.next(splash) returns the activity the splash started. print walks the decor view tree and
 * writes the text of each visible TextView. The same decor view is then drawn into a bitmap and
 * written to target/start.png.
 */
package com.zalnerix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would, under Robolectric: the stand-in backend, the launcher
 * activity, the splash's two seconds; then prints the screen that shows and saves it as
 * target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static {
        // Runs once when the class loads, so AppRun's server is set up before launchApp starts any
        // activity.
        AppRun.server();
    }

    @Test
    public void start() throws Exception {
        Activity splash = AppRun.launchApp();
        // Three seconds of looper time outlast the splash delay, so the splash has started its
        // next screen before next() is called.
        AppRun.idle(Duration.ofSeconds(3));
        Activity screen = AppRun.next(splash);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; if either side were 0, createBitmap
        // would throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Every line uses the same indent, so the output is flat rather than nested. A view that is
     * not visible hides its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A field with no text shows its hint in parentheses, e.g. an empty field with hint
            // "Phone" prints "(Phone)". With neither text nor hint, nothing is printed.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
