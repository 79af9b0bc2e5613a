/*
 * Keeps one shared ListIjkVideoView for a ListView or RecyclerView and moves it into the container
 * of whichever row is asked to play. videoPlayer finds the row at the given position, re-parents
 * the player into that row's container, sets the URL and thumbnail, and starts playback. It also
 * remembers the position, list and container id. The other methods pass back key, pause and
 * teardown to the current player, and one lazily created instance serves all callers.
 */
package com.zt.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表视频播放管理
 */

public class IjkVideoPlayerManager
{
    private static IjkVideoPlayerManager instance;
    /*播放器视频播放器View*/
    private ListIjkVideoView currentVideoPlayer;
    /*当前播放位置*/
    public int currPos=-1;
    /*播放器容器ID*/
    private int containerId;
    /**
     * Replaced on every videoPlayer call that passes a list, even when the row's container was not
     * found.
     */
    public ListView listView;
    public RecyclerView recyclerView;

    /**
     * 返回IjkVideoPlayerManager实例
     */
    public static IjkVideoPlayerManager getInstance()
    {
        if (instance == null)
        {
            instance = new IjkVideoPlayerManager();
        }
        return instance;
    }

    /**
     * 点击非全屏情况下，首先得到用户点击的container布局，再加入播放器视图，并显示缩略图
     *
     * @param containerId 播放器视图容器ID
     * @param currPos        当前播放位置
     * @param videoUrl       播放url
     * @param title          视频标题
     * @param fillerUrl      缩略图链接
     * @param keepThumbShow  是否保持显示视频缩略图
     */
    public void listVideoPlayer(ListView listView, int containerId, final int currPos, String videoUrl, String title, String fillerUrl, ImageLoader imageLoader, boolean keepThumbShow)
    {
        videoPlayer(listView, null, containerId, currPos, videoUrl, title, fillerUrl, imageLoader, keepThumbShow);
    }

    /** 
     * recyclerView 视频播放控制 
     */  
    public void recyclerViewVideoPlayer(final RecyclerView recyclerView, int containerId, final int currPos, String videoUrl,String title,String fillerUrl,  ImageLoader imageLoader, boolean keepThumbShow)
    {
        videoPlayer(null, recyclerView, containerId, currPos, videoUrl, title, fillerUrl, imageLoader, keepThumbShow);
    }

    /** 
     * 视频播放 
     */  
    public void videoPlayer(final ListView listView, final RecyclerView recyclerView, int containerId, final int currPos, final String videoUrl, String title, String fillerUrl, ImageLoader imageLoader, final boolean keepThumbShow)
    {
        // With neither list given, nothing happens. The player is created once, with the context
        // of the list that was given, and reused for every later row.
        if (listView != null || recyclerView != null)
        {
            //播放器不存在时创建currentVideoPlayer
            if (currentVideoPlayer == null)
            {
                currentVideoPlayer = new ListIjkVideoView(getContext(listView, recyclerView));
            }
            currentVideoPlayer.setKeepThumbShow(keepThumbShow);//判断是否继续显示缩略图
            View view = getChildViewAt(listView, recyclerView, currPos);
            ViewGroup container = null;
            if(view != null){
                container = (ViewGroup) view.findViewById(containerId);
            }
            // When the row is off screen or has no such container, currPos keeps its old value and
            // the player is not moved. The list and container id below are still replaced.
            if (container != null)
            {
                this.currPos = currPos;
                // The player is detached first so it can be added to the new container; clearing
                // the container drops whatever the row showed there.
                removePlayerFromParent();
                container.removeAllViews();
                container.addView(currentVideoPlayer);
                currentVideoPlayer.setVideoPath(videoUrl);
                if(!TextUtils.isEmpty(fillerUrl)){
                    imageLoader.displayImage(fillerUrl, currentVideoPlayer.thumbView);
                }
                currentVideoPlayer.handleStartBtnClick();
            }
            this.listView = listView;
            this.recyclerView = recyclerView;
            this.containerId = containerId;
        }
    }
    /**
     * 全屏下，返回键/手机back键的点击事件逻辑处理
     */
    public boolean onBackKeyPressed()
    {
        boolean consumed=false;
        // Returns true only when the player was in full screen and the toggle took it out, so the
        // caller can skip its own back handling.
        if (currentVideoPlayer!=null&&currentVideoPlayer.isFullScreen)
        {
            currentVideoPlayer.handleFullScreenBtnClick();
            consumed=true;
        }
        return consumed;
    }

    /**
     * 暂停播放
     */
    public void onPause()
    {
        if (currentVideoPlayer != null)
        {
            currentVideoPlayer.pause();
        }
    }

    public void release()
    {
        if (currentVideoPlayer != null)
        {
            currentVideoPlayer.onDestroy();
        }
        removePlayerFromParent();
    }
    /**
     * Unlike release, this also drops the player, so the next videoPlayer call builds a new one.
     */
    public void destroy(){
    	release();
    	currentVideoPlayer=null;
    }

    public void removePlayerFromParent()
    {
        if (currentVideoPlayer != null && currentVideoPlayer.getParent() != null)
        {
            ((ViewGroup) currentVideoPlayer.getParent()).removeView(currentVideoPlayer);
        }
    }

    public int getCurrPos()
    {
        return currPos;
    }

    public boolean isFullScreen()
    {
        return currentVideoPlayer != null && currentVideoPlayer.isFullScreen;
    }

    public ListIjkVideoView getCurrentVideoPlayer()
    {
        return currentVideoPlayer;
    }

    public int getCurrentPosition()
    {
        return currentVideoPlayer != null ? currentVideoPlayer.getCurrentPosition() : 0;
    }


    private Context getContext(ListView listView, RecyclerView recyclerView)
    {
        // Callers pass at least one non-null list; when the ListView is null, the RecyclerView's
        // context is used.
        return listView == null ? recyclerView.getContext() : listView.getContext();
    }

    private View getChildViewAt(ListView listView, RecyclerView recyclerView, int currPos)
    {

        // If both lists or neither are given, no row is found and null is returned.
        if (listView == null && recyclerView != null)
        {
            // Returns null when the layout manager has no view laid out for that position.
            return recyclerView.getLayoutManager().findViewByPosition(currPos);
        }
        else if (listView != null && recyclerView == null)
        {
            // ListView children cover only the visible rows, and positions count header rows. With
            // 1 header, currPos 5 and first visible position 3, child 1+5-3 = 3 is used; a row
            // that is off screen gives null.
            return listView.getChildAt(listView.getHeaderViewsCount()+currPos - listView.getFirstVisiblePosition());
        }
        return null;
    }
}
