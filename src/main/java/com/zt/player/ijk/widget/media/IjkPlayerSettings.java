package com.zt.player.ijk.widget.media;

/**
 * Player choice of a video view: 0 auto, 1 Android MediaPlayer, 2 IjkMediaPlayer, 3 IjkExoMediaPlayer.
 * Only Android's MediaPlayer is available here, so every choice plays with it.
 */
public class IjkPlayerSettings
{
    /**
     * Any int is stored as given; nothing here checks it against the four choices.
     */
    private int player;

    public void setPlayer(int player)
    {
        this.player = player;
    }
}
