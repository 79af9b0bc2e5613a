package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Message;

import com.drabetro.mobile.R;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.camera.CameraManager;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * The DecodeThread whose handler receives R.id.decode.
	 */
	DecodeThread decodeThread = null;
	CaptureActivity activity = null;
	
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public CaptureActivityHandler( CaptureActivity activity )
	{
		this.activity = activity;

		// The decode thread is started before any frame is requested, since frame requests target
		// its handler.
		decodeThread = new DecodeThread( activity );
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode() pass its state check and begin the
		// loop.
		state = State.SUCCESS;

		// Start ourselves capturing previews and decoding.
		CameraManager.getInstance().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage( Message message )
	{
		switch ( message.what )
		{
		case R.id.auto_focus:
			// When one auto focus pass finishes, start another.
			if ( state == State.PREVIEW )
			{
				// Auto focus repeats only in PREVIEW, so it stops by itself after a success or
				// quit.
				CameraManager.getInstance().requestAutoFocus( this , R.id.auto_focus );
			}
			break;
		case R.id.decode_failed:
			// A failed decode asks for the next frame. Frames keep cycling until a decode
			// succeeds.
			state = State.PREVIEW;
			CameraManager.getInstance().requestPreviewFrame( decodeThread.getHandler() , R.id.decode );
			break;
		case R.id.decode_succeeded:
			// SUCCESS halts both loops until R.id.restart_preview arrives.
			state = State.SUCCESS;
			activity.handleDecode(( String ) message.obj );
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		}
	}

	public void quitSynchronously()
	{
		// DONE is set first, so messages already being handled no longer restart focus or
		// decoding.
		state = State.DONE;
		CameraManager.getInstance().stopPreview();
		// The decode thread's loop ends on R.id.quit; waiting for it leaves no thread behind.
		Message.obtain( decodeThread.getHandler() , R.id.quit ).sendToTarget();
		try
		{
			decodeThread.join( 500L );
		}
		catch ( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}

		// Be absolutely sure we don't send any queued up messages
        removeMessages( R.id.decode_succeeded );
        removeMessages( R.id.decode_failed );
        removeMessages( R.id.decode );
		removeMessages( R.id.auto_focus );
	}

	private void restartPreviewAndDecode()
	{
		if ( state == State.SUCCESS )
		{
			state = State.PREVIEW;
			CameraManager.getInstance().requestPreviewFrame( decodeThread.getHandler() , R.id.decode );
			CameraManager.getInstance().requestAutoFocus( this , R.id.auto_focus );
		}
	}

}
