package com.drabetro.common;

/**
 * Posted on the bus by the audio player: state 1 playing, 2 paused, 3 completed, for the url playing.
 */
public class VideoStateEvent
{
    /**
     * Plain int codes, not an enum: both sides must use 1, 2 and 3 as listed above.
     */
    public final int state;
    public final String url;

    public VideoStateEvent(int state, String url)
    {
        this.state = state;
        this.url = url;
    }
}
