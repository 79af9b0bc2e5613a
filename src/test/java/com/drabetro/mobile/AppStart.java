package com.drabetro.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app under Robolectric against the stand-in server, starting the
 * server when none is listening, prints the launcher screen's visible texts and writes a screenshot.
 * Not a test: surefire runs it only when asked for (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        DrabeTroTabActivity activity = AppTestSupport.launch(DrabeTroTabActivity.class);
        View root = activity.getWindow().getDecorView();
        AppTestSupport.settle(root, Long.getLong("settle.ms", 15000));
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : AppTestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        File png = new File("target/screenshot.png");
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("== no screenshot: " + e);
        }
    }
}
