package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;

import com.zbar.lib.CaptureActivity;

import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes the preview frames: its DecodeHandler runs on this thread's Looper.
 */
final class DecodeThread extends Thread
{
	private final CaptureActivity activity;
	/**
	 * getHandler blocks on this, so another thread never reads the field before run() has set it.
	 */
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(CaptureActivity activity)
	{
		this.activity = activity;
	}

	/** Waits until the thread's Handler exists. */
	Handler getHandler()
	{
		try
		{
			handlerReady.await();
		}
		catch (InterruptedException e)
		{
			// If the wait is interrupted, the flag is restored and the handler returned may still
			// be null.
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run()
	{
		// The Handler binds to the Looper of the thread that creates it, so prepare must come
		// first.
		Looper.prepare();
		handler = new DecodeHandler(activity);
		handlerReady.countDown();
		Looper.loop();
	}
}
