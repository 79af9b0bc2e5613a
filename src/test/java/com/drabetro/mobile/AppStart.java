package com.drabetro.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app under Robolectric against the stand-in server, starting the
 * server when none is listening, starts the launcher, prints the visible texts of the home it opens and writes a screenshot.
 * Not a test: surefire runs it only when asked for (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppTestSupport.launch(Activity.class);
        View root = activity.getWindow().getDecorView();
        // Waits up to the settle.ms system property (15000 ms by default) and stops earlier once
        // the visible texts stay unchanged.
        AppTestSupport.settle(root, Long.getLong("settle.ms", 15000));
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printOnScreen(root);
        File png = new File("target/screenshot.png");
        try {
            // createBitmap throws when the root has zero width or height. The catch below turns
            // that into a printed line, and the texts above still stand.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("== no screenshot: " + e);
        }
    }

    /** The texts of the shown TextViews that lie on the screen, in layout order. */
    private static void printOnScreen(View v) {
        // getGlobalVisibleRect is false for a view clipped off screen. Rows scrolled out are
        // skipped together with their children, unlike visibleTexts.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printOnScreen(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
