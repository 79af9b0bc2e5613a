package com.zt.player;

import android.content.Context;
import android.widget.ImageView;

/**
 * 列表中的视频播放器: the list row's thumbnail covers the picture until the video plays.
 */
public class ListIjkVideoView extends StandardIjkVideoView
{
    /**
     * initView runs from the superclass constructor, so fields set there must have no initialisers
     * here, or those initialisers would overwrite them.
     */
    public ImageView thumbView;
    /*是否保持显示视频缩略图*/
    private boolean keepThumbShow;

    public ListIjkVideoView(Context context)
    {
        super(context);
    }

    @Override
    protected void initView()
    {
        super.initView();
        thumbView = new ImageView(getContext());
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Above the picture (child 0), below the spinner and the bar.
        addView(thumbView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setKeepThumbShow(boolean keepThumbShow)
    {
        this.keepThumbShow = keepThumbShow;
    }

    @Override
    protected void changeUIWithState(int state)
    {
        super.changeUIWithState(state);
        // The thumbnail hides only while playing or paused, so it comes back after completion, an
        // error or a reset. keepThumbShow keeps it up at all times.
        thumbView.setVisibility(keepThumbShow || (state != STATE_PLAYING && state != STATE_PAUSED) ? VISIBLE : GONE);
    }
}
