/*
 * Drives the QR capture screen with synthetic camera frames. open builds CaptureActivity with the
 * grid's extras and calls the preview surface's callbacks by hand. feedFrame builds a white NV21
 * frame at the camera's resolution, paints a ZXing-encoded code into its luminance plane and hands
 * it to the shadow camera's preview callback. scanUntil repeats that until a condition holds.
 * leave pauses after each test.
 */
package com.drabetro.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The QR scanner decodes camera preview frames and opens what was scanned. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CaptureActivity> scanner;

    /** The screen left as a user leaves it: the camera (the manager is a singleton) is closed for the next test. */
    @After
    public void leave() {
        if (scanner != null) scanner.pause();
    }

    /** The scanner as the tool grid's "二维码" item starts it, with its surface ready. */
    private CaptureActivity open() {
        AppTestSupport.prepareHost();
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("isTab", false).putExtra("titleName", "二维码");
        scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity activity = scanner.get();
        SurfaceView preview = activity.findViewById(R.id.capture_preview);
        // Robolectric's fake surface holder never calls surfaceCreated on its own, so each
        // registered callback is called here with the preview's holder.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        return activity;
    }

    /** A camera preview frame (NV21, landscape) with the text as a QR code in its middle, or blank. */
    private void feedFrame(String text) {
        // Read from the manager on each call, so feedFrame only works after open has started the
        // camera.
        Point res = CameraManager.getInstance().getCameraResolution();
        // NV21 holds a full-size luminance plane followed by interleaved chroma at half the
        // resolution in each direction, hence width*height*3/2 bytes; for 640x480 that is 307200
        // luminance bytes and 460800 bytes in all.
        byte[] frame = new byte[res.x * res.y * 3 / 2];
        // Every byte 255 makes the luminance plane white, so a frame with no code is blank.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // Half the shorter side, e.g. 240 for a 640x480 frame, so the code fits well inside
            // the frame.
            int size = Math.min(res.x, res.y) / 2;
            BitMatrix qr;
            try {
                // The UTF-8 hint keeps non-ASCII text, such as the Chinese text scanned below,
                // intact in the code.
                qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                        Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            } catch (WriterException e) {
                throw new IllegalStateException(e);
            }
            // For 640x480 with size 240, left is 200 and top is 120, which centres the code.
            int left = (res.x - size) / 2, top = (res.y - size) / 2;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (qr.get(x, y)) {
                        // Only the luminance plane is written: row top+y of a row width res.x,
                        // column left+x. Dark modules become 0 and light ones stay 255.
                        frame[(top + y) * res.x + left + x] = 0;
                    }
                }
            }
        }
        // The camera is a private field of the manager, so it is read by reflection, and the frame
        // then reaches the preview callback as if the hardware delivered it.
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The camera keeps delivering frames showing the text until the condition holds. */
    private boolean scanUntil(String text, BooleanSupplier condition) {
        // A new frame is fed on every poll rather than once, so the condition can become true on
        // any later frame within 5000 ms.
        return AppTestSupport.waitFor(() -> {
            feedFrame(text);
            return condition.getAsBoolean();
        }, 5000);
    }

    @Test
    public void scannedLinkOpensInLinkPageAfterFramesWithoutCode() {
        CaptureActivity activity = open();
        // A blank frame first: finding no code must not stop the scanning.
        feedFrame(null);
        assertTrue(scanUntil("https://api.news.example/content/101.html",
                () -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrabeTroLinkErWeiMa.class.getName(), next.getComponent().getClassName());
        assertEquals("https://api.news.example/content/101.html", next.getStringExtra("content"));
        // After handing the link on, the scanner finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannedTextIsShownAndScanningGoesOn() {
        CaptureActivity activity = open();
        // Captured before the pause so the test can check afterwards that the old decode thread
        // has ended.
        Thread decoding = ReflectionHelpers.getField(activity.getHandler(), "decodeThread");
        scanner.pause().resume();   // left and back: the decode thread ends, a new one scans
        assertFalse(decoding.isAlive());
        // A plain-text result appears in a dialog whose message is the scanned text.
        assertTrue(scanUntil("会员卡 2024", () -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("会员卡 2024", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Scanning resumes after the positive button, as the next link scan starting an activity
        // shows.
        assertTrue(scanUntil("http://news.example/a", () -> shadowOf(activity).peekNextStartedActivity() != null));
    }
}
