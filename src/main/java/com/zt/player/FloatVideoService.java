/*
 * Hosts a StandardIjkVideoView in a floating window added through WindowManager, driven by
 * EBFloatVideoEntity events that reach onFloatVideoAction over EventBus. Creating the window
 * detaches the view from its layout parent and remembers that parent, so the view can later go
 * back at its original size. Hiding pauses the view and showing resumes it only if it was playing.
 * Touch drags rewrite wmParams, and one button toggles between the small window and full screen,
 * saving the window position so it can be restored.
 */
package com.zt.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;

public class FloatVideoService extends Service implements View.OnTouchListener
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    protected WindowManager mWindowManager;
    public StandardIjkVideoView videoView;
    /**
     * Last window offset. ACTION_DOWN and each drag step refresh it, and changeToTinyFullScreen
     * saves it so backToNormalTinyView can put the small window back there.
     */
    private int originWmY, originWmX;
    private WindowManager.LayoutParams wmParams;
    private float xInView,yInView;//触摸点相对于悬浮窗的位置
    private float xInScreen, yInScreen;//触摸点相对于屏幕的位置(已减去状态栏高度)
    /**
     * Layout parent the view had before createTinyView detached it; backToNormalView re-adds the
     * view here.
     */
    private ViewParent parent;
    private static final int DISTANCE = 0;//屏幕固定位置距边界像素
    protected boolean isTinyFullScreen;//悬浮窗状态(true：平铺全屏,false：小窗口)

    public static FloatVideoService instance;

    private boolean isPrevPlaying=false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        mWindowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        EventBus.getDefault().register(this,"onFloatVideoAction",EBFloatVideoEntity.class);
    }

    public void onFloatVideoAction(EBFloatVideoEntity entity)
    {
        // Only the seven codes below do anything and any other type is ignored; a create always
        // places the window at offset 0,0.
        switch (entity.type)
        {
            case 1386://创建
                createTinyView(entity.ijkVideoView,0,0);
                break;
            case 1387://小窗口平铺全屏->全屏（activity中）
                backToNormalView();
                break;
            case 1388://小窗口平铺全屏->小窗口
                backToNormalTinyView();
                break;
            case 1389://销毁
                destroyTinyView();
                break;
            case 1390://小窗口->平铺全屏
                changeToTinyFullScreen();
                break;
            case 1391:
                hideTinyView();
                break;
            case 1392:
                showTinyView();
                break;
        }
    }

    /**
     * 隐藏悬浮窗
     */
    private void hideTinyView()
    {
        if (videoView!=null&&videoView.isTinyWindow)
        {
            // Saved so that showTinyView restarts playback only if the view was playing when it
            // was hidden.
            isPrevPlaying=videoView.isPlaying();
            videoView.setVisibility(View.GONE);
            videoView.pause();
        }
    }

    /**
     * 显示悬浮窗
     */
    private void showTinyView()
    {
        if (videoView!=null&&videoView.isTinyWindow)
        {
            videoView.setVisibility(View.VISIBLE);
            if (isPrevPlaying)
                videoView.handleStartBtnClick();
        }
    }

    /**
     * 从悬浮window中将VideoView移除
     */
    private void backToNormalView()
    {
        // Needs a view that is currently in the window. If the owning activity is finishing, the
        // view's cached data is cleared and the view is not re-added; otherwise it goes back into
        // the saved parent at its original width and height.
        mWindowManager.removeViewImmediate(videoView);
        if (parent!=null)
        {
            if (CTUtils.isActivityFinishing(videoView.getContext()))
            {
                videoView.clearCacheData();
            }
            else
                ((ViewGroup)parent).addView(videoView,new ViewGroup.LayoutParams(videoView.getOriginWidth(),videoView.getOriginHeight()));

        }
    }

    /**
     * 小窗口平铺全屏状态->平铺小窗口状态
     */
    private void backToNormalTinyView() {
        isTinyFullScreen = false;
        // Leaves full screen first, then re-creates the floating window at the offsets saved by
        // changeToTinyFullScreen.
        videoView.handleFullScreenBtnClick();
        createTinyView(videoView, originWmX, originWmY);
    }

    /**
     * 平铺小窗口状态->平铺全屏状态
     */
    protected void changeToTinyFullScreen()
    {
        isTinyFullScreen = true;
        // The offsets are saved before the view leaves the window. If the activity is finishing,
        // the flag and offsets still change but the view stays in the window.
        originWmX = wmParams.x;
        originWmY = wmParams.y;
        if (!CTUtils.isActivityFinishing(videoView.getContext()))
        {
            backToNormalView();
            videoView.handleFullScreenBtnClick();
        }
    }

    /**
     * 创建悬浮窗
     */
    private void createTinyView(StandardIjkVideoView videoView, int x, int y)
    {
        this.videoView=videoView;
        // The parent is read before removeFromParent, because removing the view clears getParent.
        parent=videoView.getParent();
        removeFromParent(videoView);
        wmParams=new WindowManager.LayoutParams();
        //设置window type
        wmParams.type= WindowManager.LayoutParams.TYPE_TOAST;
        //设置图片格式，效果为背景透明
        wmParams.format= PixelFormat.RGBA_8888;
        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //设置gravity
        wmParams.gravity=Gravity.TOP|Gravity.RIGHT;
        //设置窗口初始宽高
        wmParams.width=videoView.tinyVideoWidth;
        wmParams.height=videoView.tinyVideoHeight;

        // With TOP|RIGHT gravity, x is the distance from the right screen edge and y is the
        // distance from the top.
        wmParams.x=x;
        wmParams.y=y;

        mWindowManager.addView(videoView, wmParams);

        videoView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mWindowManager.updateViewLayout(videoView, wmParams);

        videoView.setTinyWindowTouchListener(this);
        // The same button works both ways and picks the direction from isTinyFullScreen.
        videoView.setTinyFullScreenBtnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isTinyFullScreen)
                    backToNormalTinyView();
                else
                    changeToTinyFullScreen();
            }
        });
    }

    /**
     * 从视频控件的父窗口中将自己删除
     */
    private void removeFromParent(View view) {
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 销毁悬浮窗
     */
    private void destroyTinyView()
    {
        // Only a view that is in tiny-window mode is cleared and removed; otherwise the call does
        // nothing.
        if (videoView!=null&&videoView.isTinyWindow)
        {
            videoView.clearCacheData();
            mWindowManager.removeViewImmediate(videoView);
            removeFromParent(videoView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消订阅者
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //获取相对屏幕的坐标，即以屏幕左上角为原点
        xInScreen = event.getRawX();
        yInScreen = event.getRawY() - CTUtils.getStatusBarHeight(this);

        // ACTION_DOWN records the starting offset and the touch point inside the view; each
        // ACTION_MOVE then moves the window from them.
        switch (event.getAction()) {
            //按下
            case MotionEvent.ACTION_DOWN:
                originWmX =wmParams.x;
                originWmY = wmParams.y;
                //获得相对View的坐标，即以此View左上角为原点
                xInView = event.getX();
                yInView = event.getY();
                break;
            //移动
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
        }
        // 监听到事件之后如果返回true将不再回调onClick(),所以此处返回false
        return false;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置
     */
    private void updateViewPosition() {
        wmParams.y = (int) (yInScreen - yInView);
        // Converts the touch into an offset from the right edge. On a screen 1080 wide, with a
        // view 300 wide, touch x 700 on screen and 100 inside the view, the view's right edge is
        // at 900, so x = 1080 - 700 - 200 = 180.
        wmParams.x = (int) (CTUtils.getScreenWidth(this) - xInScreen - (videoView.getWidth() - xInView));

        //当前位置和原来位置不同才更新位置,及解决点击事件误触发
        if (Math.abs(wmParams.x - originWmX) > DISTANCE || Math.abs(wmParams.y - originWmY) > DISTANCE)
            mWindowManager.updateViewLayout(videoView, wmParams);

        // The new offsets become the base for the next move, so each step is compared with the one
        // before it.
        originWmY = wmParams.y;
        originWmX = wmParams.x;
    }
}
