/*
 * Runs on the decode thread's looper. Each R.id.decode message carries a preview frame with its
 * width and height. The frame is rotated and decoded with the activity's crop rectangle, and the
 * result goes back to the activity's handler as decode_succeeded with the text, or as
 * decode_failed. R.id.quit ends the looper.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drabetro.mobile.R;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.ZbarManager;

final class DecodeHandler extends Handler
{
	CaptureActivity activity = null;

	DecodeHandler( CaptureActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage( Message msg )
	{
		switch ( msg.what )
		{
		case R.id.decode:
			decodeFrame(( byte[] ) msg.obj , msg.arg1 , msg.arg2 );
			break;
		case R.id.quit:
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * 解码图片
	 */
	private void decodeFrame( byte[] data , int width , int height )
	{
		// Rotate the frame by 90 degrees before decoding
		byte[] rotatedData = new byte[data.length];
		// Turns rows into columns clockwise: pixel (x, y) moves to row x, column height-1-y. With
		// width 4 and height 2, pixel (0,0) goes to index 1. This is why the decode call passes
		// height as the width.
		for ( int y = 0 ; y < height ; y++ )
		{
			for ( int x = 0 ; x < width ; x++ )
				rotatedData[x * height + height - y - 1] = data[x + y * width];
		}
		String result = new ZbarManager().decode( rotatedData , height , width , true , activity.getCropX() , activity.getCropY() , activity.getCropWidth() , activity.getCropHeight());

		if ( result != null )
		{
			if ( activity.getHandler() != null )
			{
				Message m = new Message();
				m.obj = result;
				m.what = R.id.decode_succeeded;
				activity.getHandler().sendMessage( m );
			}
		}
		else
		{
			if ( activity.getHandler() != null )
			{
				activity.getHandler().sendEmptyMessage( R.id.decode_failed );
			}
		}
	}
}
