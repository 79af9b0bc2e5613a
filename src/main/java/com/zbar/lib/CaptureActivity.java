/*
 * Runs a QR scan screen. The camera driver and a CaptureActivityHandler for the decoding loop are
 * set up only once the preview surface exists, either at once or through surfaceCreated.
 * initCamera also scales the on-screen scan frame into frame pixels, read through the crop
 * getters. onPause stops the handler and closes the camera, so each resume opens it again.
 * handleDecode receives each decoded text.
 */
package com.zbar.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler;

import java.io.IOException;

/**
 * QR scanner: the camera preview with a scan frame; the frames are decoded until a code is read.
 * A link opens in DrabeTroLinkErWeiMa, any other text is shown and the scan goes on. Extra
 * titleName: the title.
 */
public class CaptureActivity extends DrabeTroAbscractActivity implements SurfaceHolder.Callback, View.OnClickListener
{
	private CaptureActivityHandler handler;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it lets onResume open the camera at once
	 * when the surface outlived the pause.
	 */
	private boolean hasSurface;
	private int cropX, cropY, cropWidth, cropHeight;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_capture;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CameraManager.initialize(getApplication());
		ThemeIconUtils.applyTitleBarTheme(this);
		String titleName = getIntent().getStringExtra("titleName");
		if (!AppUtils.isEmpty(titleName))
		{
			((TextView) findViewById(R.id.title_tv)).setText(titleName);
		}
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(this, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		// Without a surface the camera is not opened here; surfaceCreated opens it once the
		// surface exists.
		if (hasSurface)
		{
			initCamera(holder);
		}
		else
		{
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		if (handler != null)
		{
			// Shuts the handler down before the camera is closed, and drops it so the next resume
			// builds a new one.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	private void initCamera(SurfaceHolder holder)
	{
		try
		{
			CameraManager.getInstance().openDriver(holder);
		}
		catch (IOException | RuntimeException e)
		{
			// Without a camera the screen closes after a toast; a failed open leaves no handler,
			// so nothing is decoded.
			AppUtils.showToast(this, R.string.msg_check_camera);
			finish();
			return;
		}
		// The frames are decoded turned to portrait (width = resolution.y, height = resolution.x):
		// the scan frame's place in the preview is scaled to those pixels.
		Point resolution = CameraManager.getInstance().getCameraResolution();
		View container = findViewById(R.id.capture_container);
		View crop = findViewById(R.id.capture_crop);
		// Until layout gives the container a size, the crop keeps its earlier values, which are
		// zero on the first open.
		if (container.getWidth() > 0 && container.getHeight() > 0)
		{
			// With a 1280x720 preview and a 1080 by 1920 container, a crop at left 270, top 480
			// gives cropX = 270 * 720 / 1080 = 180 and cropY = 480 * 1280 / 1920 = 320;
			// multiplying before dividing keeps the integer precision.
			cropX = crop.getLeft() * resolution.y / container.getWidth();
			cropY = crop.getTop() * resolution.x / container.getHeight();
			cropWidth = crop.getWidth() * resolution.y / container.getWidth();
			cropHeight = crop.getHeight() * resolution.x / container.getHeight();
		}
		if (handler == null)
		{
			handler = new CaptureActivityHandler(this);
		}
	}

	public Handler getHandler()
	{
		return handler;
	}

	public int getCropX()
	{
		return cropX;
	}

	public int getCropY()
	{
		return cropY;
	}

	public int getCropWidth()
	{
		return cropWidth;
	}

	public int getCropHeight()
	{
		return cropHeight;
	}

	/** A scanned text: a link opens in the link page, other text is shown before scanning again. */
	public void handleDecode(String result)
	{
		if (result.startsWith("http://") || result.startsWith("https://"))
		{
			Intent intent = new Intent(this, DrabeTroLinkErWeiMa.class);
			intent.putExtra("content", result);
			startActivity(intent);
			ShareNavUtils.applyTransition(this, 0);
			finish();
		}
		else
		{
			// The dialog cannot be cancelled, so scanning restarts only from its button, and only
			// while the handler exists.
			new AlertDialog.Builder(this).setTitle(R.string.capture_result).setMessage(result)
					.setCancelable(false)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (handler != null)
							{
								handler.sendEmptyMessage(R.id.restart_preview);
							}
						}
					}).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (!hasSurface)
		{
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// onResume then waits for surfaceCreated again instead of using the old surface.
		hasSurface = false;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.cancel_btn)
		{
			ShareNavUtils.closeWithSlideOut(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ShareNavUtils.closeWithSlideOut(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
