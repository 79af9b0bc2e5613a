/*
 * Plays one url through Android's MediaPlayer inside a FrameLayout and keeps its controls in step
 * with a small state machine. Every state change goes through setState, which calls the
 * overridable changeUIWithState, so subclasses redraw from the same point. The player and the
 * drawing surface come into being independently, and whichever of openVideo or surfaceCreated runs
 * second joins them. Full screen moves the view itself into the activity's content view and back,
 * the tiny window hands the view to FloatVideoService over EventBus, and attaching to a window
 * switches the orientation listener on or off.
 */
package com.zt.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.drabetro.common.VideoStateUpdate;
import com.drabetro.mobile.R;
import com.zt.player.ijk.widget.media.IjkPlayerSettings;

/**
 * 视频播放器: Android's MediaPlayer on a SurfaceView, with a loading spinner and a bar holding
 * play/pause, tiny window and full screen. States as in ijk's video view: -1 error, 0 idle,
 * 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed.
 */
public class StandardIjkVideoView extends FrameLayout implements View.OnClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    /**
     * The order of the values matters: getCurrentPosition treats every state from STATE_PREPARED
     * upward as having a valid position.
     */
    protected static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2,
            STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_COMPLETED = 5;

    protected OrientationHelper orientationHelper;
    /*是否在悬浮窗中*/
    public boolean isTinyWindow;
    /**
     * Flipped only by handleFullScreenBtnClick, after the view has moved; OrientationHelper
     * compares it with landscape.
     */
    public boolean isFullScreen;
    /*悬浮窗宽高*/
    public int tinyVideoWidth, tinyVideoHeight;
    /*进入悬浮窗前的宽高*/
    private int originWidth, originHeight;

    /**
     * Null until openVideo; releasePlayer frees and nulls it, so each open builds a new player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Changed only through setState, so the controls always match it.
     */
    private int currentState = STATE_IDLE;
    private String videoUrl;
    private SurfaceView surfaceView;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder;
    private View loadingView;
    private TextView startBtn, tinyBtn, fullScreenBtn;
    private View.OnClickListener tinyFullScreenBtnClickListener;
    /*全屏前所在的父布局*/
    private ViewGroup normalParent;
    /**
     * The index and layout params are saved when entering full screen, so leaving it puts the view
     * back in the same slot with the same size.
     */
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public StandardIjkVideoView(Context context)
    {
        super(context);
        // Subclass overrides of initView run here, before the subclass's own field initializers; a
        // field assigned in an override must not also have an initializer.
        initView();
    }

    public StandardIjkVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public StandardIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView()
    {
        orientationHelper = new OrientationHelper(this);
        tinyVideoWidth = CTUtils.getScreenWidth(getContext()) / 2;
        // Example: a 1080 px screen gives 540 × 303, because 4860 / 16 rounds down.
        tinyVideoHeight = tinyVideoWidth * 9 / 16;
        // Returning here leaves the surface, spinner and buttons null; every method that touches
        // them checks playWithNoUI first.
        if (playWithNoUI())
            return;
        setBackgroundColor(getResources().getColor(R.color.black));
        LayoutInflater.from(getContext()).inflate(R.layout.player_video_view, this);
        surfaceView = (SurfaceView) findViewById(R.id.player_surface);
        surfaceView.getHolder().addCallback(this);
        loadingView = findViewById(R.id.player_loading);
        startBtn = (TextView) findViewById(R.id.player_start);
        tinyBtn = (TextView) findViewById(R.id.player_tiny);
        fullScreenBtn = (TextView) findViewById(R.id.player_full_screen);
        startBtn.setOnClickListener(this);
        tinyBtn.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        // The floating window service must be subscribed before the tiny window button posts to it.
        if (FloatVideoService.instance == null)
            getContext().startService(new Intent(getContext(), FloatVideoService.class));
    }

    /** True for a player without a picture or controls (audio only). */
    protected boolean playWithNoUI()
    {
        return false;
    }

    protected IjkPlayerSettings getSettings()
    {
        return new IjkPlayerSettings();
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public void setVideoPath(String path)
    {
        // The player is freed and the state set to idle, so the next start click opens the new
        // url.
        releasePlayer();
        videoUrl = path;
        setState(STATE_IDLE);
    }

    private void openVideo()
    {
        // Any earlier player is released, so only one exists at a time.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try
        {
            mediaPlayer.setDataSource(videoUrl);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (surfaceHolder != null)
                mediaPlayer.setDisplay(surfaceHolder);
            // prepareAsync returns at once; playback begins in onPrepared.
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            setState(STATE_ERROR);
        }
    }

    private void releasePlayer()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int state)
    {
        currentState = state;
        changeUIWithState(state);
    }

    protected void changeUIWithState(int state)
    {
        // Keeping the screen on applies even without UI, and only while playing.
        setKeepScreenOn(state == STATE_PLAYING);
        if (playWithNoUI())
            return;
        loadingView.setVisibility(state == STATE_PREPARING ? VISIBLE : GONE);
        startBtn.setText(state == STATE_PLAYING ? R.string.player_pause : R.string.player_play);
        updateBar();
    }

    private void updateBar()
    {
        if (playWithNoUI())
            return;
        fullScreenBtn.setText(isFullScreen ? R.string.player_exit_full_screen : R.string.player_full_screen);
        tinyBtn.setText(isTinyWindow ? R.string.player_normal_window : R.string.player_tiny_window);
        // Full screen is left through the full screen button, so the tiny window button is hidden there.
        tinyBtn.setVisibility(isFullScreen ? GONE : VISIBLE);
    }

    /** 播放/暂停: an idle, failed or new video is (re)opened and plays once prepared. */
    public void handleStartBtnClick()
    {
        // Trace: idle, then a click calls openVideo (preparing), onPrepared makes it playing, a
        // click pauses, and a click resumes. Error and idle fall to default and reopen.
        switch (currentState)
        {
            case STATE_PLAYING:
                pause();
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_COMPLETED:
                mediaPlayer.start();
                setState(STATE_PLAYING);
                break;
            case STATE_PREPARING:
                // Ignoring taps while preparing keeps a second tap from opening another player.
                break;
            default:
                openVideo();
        }
    }

    public void pause()
    {
        // Pausing does nothing unless the video is playing.
        if (currentState == STATE_PLAYING)
        {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public boolean isPlaying()
    {
        return currentState == STATE_PLAYING;
    }

    public int getCurrentPosition()
    {
        // Reads 0 before preparation and after release.
        return mediaPlayer != null && currentState >= STATE_PREPARED ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** 全屏切换: the view moves between its parent and the activity's content view. */
    public void handleFullScreenBtnClick()
    {
        Activity activity = CTUtils.getActivity(getContext());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (!isFullScreen)
        {
            // The parent and index are read before removeView, since the view no longer has them
            // afterwards.
            normalParent = (ViewGroup) getParent();
            normalIndex = normalParent.indexOfChild(this);
            normalParams = getLayoutParams();
            normalParent.removeView(this);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FLAG_FULLSCREEN hides the status bar while the view fills the content area.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            content.removeView(this);
            normalParent.addView(this, normalIndex, normalParams);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        isFullScreen = !isFullScreen;
        updateBar();
    }

    /** 悬浮窗切换: FloatVideoService moves the view into its window (1386) and back (1387). */
    private void handleTinyWindowBtnClick()
    {
        if (!isTinyWindow)
        {
            // The sizes are saved before FloatVideoService resizes the view; the service can read
            // them back through getOriginWidth and getOriginHeight.
            originWidth = getLayoutParams().width;
            originHeight = getLayoutParams().height;
            isTinyWindow = true;
            EventBus.getDefault().post(new EBFloatVideoEntity(1386, this));
        }
        else
        {
            // The flag is cleared before posting, so updateBar shows the tiny window label again.
            isTinyWindow = false;
            EventBus.getDefault().post(new EBFloatVideoEntity(1387, this));
        }
        updateBar();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.player_start)
            handleStartBtnClick();
        else if (id == R.id.player_tiny)
            handleTinyWindowBtnClick();
        else if (id == R.id.player_full_screen)
        {
            // In the tiny window the service switches between the window and full screen.
            if (isTinyWindow && tinyFullScreenBtnClickListener != null)
                tinyFullScreenBtnClickListener.onClick(v);
            else
                handleFullScreenBtnClick();
        }
    }

    /** Stops and frees the player; the view leaves tiny window mode. */
    public void clearCacheData()
    {
        // videoUrl is kept, so a later start click reopens the same video from idle.
        releasePlayer();
        isTinyWindow = false;
        setState(STATE_IDLE);
    }

    public void onDestroy()
    {
        onDestroy(true);
    }

    /** isFinish false keeps a video going in the tiny window, which outlives its page. */
    public void onDestroy(boolean isFinish)
    {
        // Example: isFinish false in the tiny window keeps playing; isFinish false outside it
        // still clears.
        if (isFinish || !isTinyWindow)
            clearCacheData();
    }

    /** Bus subscriber (AudioIjkView registers it): state 1 plays the url, 2 pauses, 3 stops. */
    public void updateState(VideoStateUpdate update)
    {
        switch (update.state)
        {
            case 1:
                // A different url resets the player; then, unless the video is already playing,
                // the start click opens it, resumes it, or does nothing while it is preparing.
                if (!TextUtils.equals(update.url, videoUrl))
                    setVideoPath(update.url);
                if (currentState != STATE_PLAYING)
                    handleStartBtnClick();
                break;
            case 2:
                pause();
                break;
            case 3:
                clearCacheData();
                break;
        }
    }

    public int getOriginWidth()
    {
        return originWidth;
    }

    public int getOriginHeight()
    {
        return originHeight;
    }

    /** Drags the tiny window; the view takes touches so the moves reach the listener. */
    public void setTinyWindowTouchListener(View.OnTouchListener listener)
    {
        setOnTouchListener(listener);
        // Being clickable lets the view receive the whole touch sequence, not just the first
        // event.
        setClickable(true);
    }

    public void setTinyFullScreenBtnClickListener(View.OnClickListener listener)
    {
        tinyFullScreenBtnClickListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // The state passes through prepared before playing, so changeUIWithState sees both states.
        setState(STATE_PREPARED);
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        setState(STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceHolder = holder;
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        surfaceHolder = null;
        // The display is detached while the player object is kept; surfaceCreated attaches the new
        // surface.
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Moving into or out of full screen detaches and re-attaches the view, which turns the
        // listener off and on again.
        orientationHelper.onAttachChanged(true);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        orientationHelper.onAttachChanged(false);
    }
}
