/*
 * Calls the app's small utilities the way their callers do, against the local server started in
 * setUp. The apk download is tried with external storage removed and then mounted. The loading
 * dialog is read off the group screen, and an article thumbnail is loaded into an ImageView. An
 * article is serialised with JsonUtil and read back with fastjson. The single image screen is
 * opened on a large picture, a text file and a cut-off picture. Results are polled with waitFor
 * rather than read at once.
 */
package com.drabetro.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroSingleImageShow;
import com.drabetro.mobile.group.WaterPullActivity;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.util.ApkDownloader;
import com.drabetro.mobile.util.AsyncImageLoader;
import com.drabetro.mobile.util.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** The small utilities (apk download, dialogs, image loading, JSON, media files), used as their callers do. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * The test also opens this URL directly, so the downloaded file's length can be compared with
     * the source.
     */
    private static final String APK = "http://api.news-portal.example/files/weather-helper.apk";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
    }

    @Test
    public void apkDownloadedToSdCardOnlyWhenMounted() throws Exception {
        // With storage removed, the download must throw with exactly the message checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        try {
            ApkDownloader.downloadApk(APK, "weather");
            // fail throws AssertionError, which is not an Exception, so the catch below does not
            // swallow it.
            fail("no SD card");
        } catch (Exception e) {
            assertEquals("SD卡不可读写", e.getMessage());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = ApkDownloader.downloadApk(APK, "weather");
        // Saved in the external storage root as the given name plus .apk: "weather" becomes
        // weather.apk.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "weather.apk"), apk);
        try (InputStream in = new URL(APK).openStream()) {
            // Comparing with the bytes read straight from the URL catches a partial download.
            assertEquals(in.readAllBytes().length, apk.length());
        }
    }

    @Test
    public void loadingDialogShownWhileGroupScreenLoads() {
        Robolectric.buildActivity(WaterPullActivity.class, new Intent().putExtra("isTab", false)).setup();
        // Taken right after setup, while the group screen is still loading.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("正在加载...", ((TextView) dialog.findViewById(R.id.progressdialog_message)).getText().toString());
        assertTrue("closed when the groups are there", AppTestSupport.waitFor(() -> !dialog.isShowing(), 8000));
    }

    @Test
    public void listImageDownloadedIntoItsView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsArticle item = new NewsArticle(new org.json.JSONObject()
                .put("contentid", 1).put("thumb", "https://api.news.example/files/thumb-red.png"), "");
        ImageView view = new ImageView(activity);
        // The view only gets a BitmapDrawable once the thumbnail has been downloaded and decoded.
        AsyncImageLoader.loadImage(activity, item, view, activity);
        assertTrue(AppTestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable, 5000));
    }

    @Test
    public void objectWrittenAsJsonText() throws Exception {
        NewsArticle item = new NewsArticle(new org.json.JSONObject().put("contentid", 7).put("title", "标题"), "");
        JSONObject json = JSON.parseObject(JsonUtil.toJson(item));
        // The input key was contentid, but the written JSON is read as contentId, so the key
        // casing differs between input and output.
        assertEquals(7, json.getIntValue("contentId"));
        assertEquals("标题", json.getString("title"));
    }

    /** MediaFileUtil's decoding path, as a local picture (an offline article's image) opens full size. */
    @Test
    public void localPictureDecodedScaledDownAndNonPictureRefused() throws Exception {
        File picture = new File(app.getFilesDir(), "big.png");
        // A 2400x1600 PNG; the screen is expected to show it at width 600, a quarter of the 2400
        // pixels written.
        ImageIO.write(new BufferedImage(2400, 1600, BufferedImage.TYPE_INT_RGB), "png", picture);
        DrabeTroSingleImageShow screen = Robolectric.buildActivity(DrabeTroSingleImageShow.class,
                new Intent().putExtra("url", picture.getPath())).setup().get();
        ImageView photo = screen.findViewById(R.id.image);
        assertTrue(AppTestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable, 5000));
        assertEquals(600, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // A text file with a .png name, so the content and not the extension decides; the
        // reloading image is expected instead of a picture.
        File text = new File(app.getFilesDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        DrabeTroSingleImageShow other = Robolectric.buildActivity(DrabeTroSingleImageShow.class,
                new Intent().putExtra("url", text.getPath())).setup().get();
        assertTrue(AppTestSupport.waitFor(
                () -> other.findViewById(R.id.reloading_image).getVisibility() == View.VISIBLE, 5000));

        // a damaged picture (a picture's first bytes, then no picture; Android's decoder gives none) is refused too,
        // and saving it says it failed
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Storage is mounted, so a failed save cannot come from missing storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cut = new File(app.getFilesDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(cut)) {
            // copyOf with length 2 keeps only the first two bytes of the PNG written above, before
            // the text is appended.
            out.write(java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(picture.toPath()), 2));
            out.write("not a picture".getBytes("UTF-8"));
        }
        DrabeTroSingleImageShow broken = Robolectric.buildActivity(DrabeTroSingleImageShow.class,
                new Intent().putExtra("url", cut.getPath())).setup().get();
        assertTrue(AppTestSupport.waitFor(
                () -> broken.findViewById(R.id.reloading_image).getVisibility() == View.VISIBLE, 5000));
        // Saving a picture that never decoded is expected to report failure as a toast.
        broken.findViewById(R.id.save_image).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
