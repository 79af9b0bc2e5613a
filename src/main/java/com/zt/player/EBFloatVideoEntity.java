package com.zt.player;

/**
 * Bus event for FloatVideoService: type 1386 create the tiny window, 1387 back to the page,
 * 1388 tiny full screen -> tiny, 1389 destroy, 1390 tiny -> tiny full screen, 1391 hide, 1392 show.
 */
public class EBFloatVideoEntity
{
    public int type;
    /**
     * The player that posted the event. The service moves this same instance between windows.
     */
    public StandardIjkVideoView ijkVideoView;

    public EBFloatVideoEntity(int type, StandardIjkVideoView ijkVideoView)
    {
        this.type = type;
        this.ijkVideoView = ijkVideoView;
    }
}
