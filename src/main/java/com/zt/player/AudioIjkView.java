/*
 * Plays through the IJK video view while staying hidden. initView turns off orientation changes,
 * sets the view to GONE and subscribes to VideoStateUpdate events through a method named
 * updateState. Playing, paused and completed states are posted on EventBus as a VideoStateEvent
 * with code 1, 2 or 3 and the current URL. An error state destroys the player, and
 * onDestroy(boolean) drops the EventBus subscription.
 */
package com.zt.player;

import android.content.Context;
import android.util.AttributeSet;

import de.greenrobot.event.EventBus;

import com.drabetro.common.VideoStateEvent;
import com.drabetro.common.VideoStateUpdate;
import com.zt.player.ijk.widget.media.IjkPlayerSettings;

/**
 * 单纯的音频播放器，没有UI显示
 */

public class AudioIjkView extends StandardIjkVideoView
{
    public AudioIjkView(Context context)
    {
        super(context);
    }

    public AudioIjkView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AudioIjkView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean playWithNoUI()
    {
        return true;
    }


    @Override
    protected void changeUIWithState(int state)
    {
        super.changeUIWithState(state);
        String videtPath=getVideoUrl();
        switch (state)
        {
            case STATE_PLAYING:
                EventBus.getDefault().post(new VideoStateEvent(1,videtPath));
                break;
            case STATE_PAUSED:
                EventBus.getDefault().post(new VideoStateEvent(2,videtPath));
                break;
            case STATE_COMPLETED:
                EventBus.getDefault().post(new VideoStateEvent(3,videtPath));
                break;
            case STATE_ERROR:
                onDestroy();
                break;
        }
    }

    @Override
    protected IjkPlayerSettings getSettings()
    {
        IjkPlayerSettings playerSettings =new IjkPlayerSettings();
        // Returns fresh settings with only the player set to 1; no other setting is changed here.
        playerSettings.setPlayer(1);
        return playerSettings;
    }

    @Override
    public void onDestroy(boolean isFinish) {
        super.onDestroy(isFinish);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView()
    {
        super.initView();
        //禁用横屏
        orientationHelper.setOrientationEnable(false);
        //隐藏View
        setVisibility(GONE);
        // The check keeps a single subscription when initView runs more than once for the same
        // view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this,"updateState",VideoStateUpdate.class);
        }
    }
}
