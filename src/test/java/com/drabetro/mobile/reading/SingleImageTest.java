/*
 * Tests the single picture screen, which takes the picture's location from the url extra. The
 * first test opens it with the network off, so the screen shows its reload view and a network
 * toast. It then turns the network on, clicks reload to bring up the picture, and saves it. The
 * second test passes a local file path with no extension, to check that showing and saving do not
 * rest on a file suffix.
 */
package com.drabetro.mobile.reading;

import static com.drabetro.mobile.AppTestSupport.open;
import static com.drabetro.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroSingleImageShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** One picture opened from an article link: shown, reloaded after a failure, saved. */
@RunWith(RobolectricTestRunner.class)
public class SingleImageTest {

    @Test
    public void pictureShownAfterReloadAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The network goes off before the screen opens, so the first load fails.
        AppTestSupport.network(false);
        Intent intent = new Intent().putExtra("url", "https://api.news.example/files/slide-purple.png");
        final DrabeTroSingleImageShow screen = open(DrabeTroSingleImageShow.class, intent);
        final View reload = screen.findViewById(R.id.reloading_image);
        final View picture = screen.findViewById(R.id.image);
        assertTrue(waitFor(() -> reload.getVisibility() == View.VISIBLE, 4000));
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        AppTestSupport.network(true);
        reload.performClick();
        // After the reload, the picture must be visible and the reload view fully gone, not merely
        // hidden.
        assertTrue(waitFor(() -> picture.getVisibility() == View.VISIBLE && reload.getVisibility() == View.GONE, 4000));
        screen.findViewById(R.id.save_image).performClick();
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功："), 8000));
        // The path after the prefix must name a file that is not empty.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("保存成功：".length())).length() > 0);
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void pictureFileWithoutExtensionShownAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty suffix is given because createTempFile adds ".tmp" when the suffix is null.
        File local = File.createTempFile("picture", ""); // a path with no dot
        // deleteOnExit removes the file when the JVM exits, not when this test ends.
        local.deleteOnExit();
        // REPLACE_EXISTING is needed because createTempFile has already made an empty file at that
        // path.
        Files.copy(Paths.get("stubs/server/files/slide-purple.png"), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
        final DrabeTroSingleImageShow screen = open(DrabeTroSingleImageShow.class, new Intent().putExtra("url", local.getPath()));
        assertTrue(waitFor(() -> ((ImageView) screen.findViewById(R.id.image)).getDrawable() != null, 4000));
        screen.findViewById(R.id.save_image).performClick();
        // No wait here: the save toast is expected right after the click.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功："));
    }
}
