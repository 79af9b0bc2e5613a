package com.drabetro.common;

/**
 * Posted on the bus to drive the audio player: state 1 play the url, 2 pause, 3 stop.
 */
public class VideoStateUpdate
{
    /**
     * The same numbering as VideoStateEvent, except that 3 here means stop rather than completed.
     */
    public final int state;
    public final String url;

    public VideoStateUpdate(int state, String url)
    {
        this.state = state;
        this.url = url;
    }
}
