/*
 * Stacks three full-size frames: the left menu, the right menu and, on top, the content. Opening a
 * menu makes only its frame visible and animates the content's translationX to plus or minus
 * (width − behind offset). Each frame of that animation re-fades the menus, and dispatchDraw draws
 * a shadow beside the content edge. mShowing holds the open frame, or null when closed, and drives
 * the toggles, relayout on resize and touch handling. Both touch entry points go through
 * handleTouch: a down decides whether to track the gesture, and a horizontal move past the slop
 * opens or closes a menu.
 */
package com.drabetro.mobile.slidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drabetro.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a left menu and a right (secondary) menu behind the content; showing a menu slides the
 * content aside until only the behind offset of it is left on screen. A horizontal swipe on the
 * content opens the menu on that side (as the mode and touch mode allow); a tap or swipe on the
 * content while a menu is open closes it.
 */
public class SlidingMenu extends FrameLayout {
    /**
     * Mode 2 (both) has no constant: the checks compare against MODE_LEFT and MODE_RIGHT, so any
     * other value allows both sides.
     */
    private static final int MODE_LEFT = 0;
    private static final int MODE_RIGHT = 1;
    /**
     * Touch mode 1 has no constant; any value other than 0 and 2 allows swipes anywhere.
     */
    private static final int TOUCH_MARGIN = 0;
    private static final int TOUCH_NONE = 2;
    private static final int SLIDE_DURATION = 250;

    /**
     * The order in which these are added sets drawing order, so the content is drawn over both
     * menus.
     */
    private final FrameLayout mMenuFrame;
    private final FrameLayout mSecondaryFrame;
    private final FrameLayout mContentFrame;
    private final List<View> mIgnoredViews = new ArrayList<View>();
    /**
     * Left shadow fades from transparent to the shadow colour toward the content; the right one is
     * its mirror.
     */
    private final GradientDrawable mLeftShadow;
    private final GradientDrawable mRightShadow;
    private final int mTouchSlop;
    /**
     * Width of the edge strip that starts swipes in TOUCH_MARGIN, e.g. 96 px at density 2.
     */
    private final int mMarginWidth;
    private View mMenu;
    private View mSecondaryMenu;
    /**
     * Set when a slide starts, not when it ends, so touches already see the target state.
     */
    private View mShowing;
    private int mMode = MODE_LEFT;
    private int mTouchMode = TOUCH_MARGIN;
    /**
     * Defaults to 0: menus span the full width and the content slides fully off screen.
     */
    private int mBehindOffset;
    private int mShadowWidth;
    private float mFadeDegree;
    private float mDownX;
    private float mDownY;
    /**
     * mTracking: the current gesture may still open or close a menu; mSwiped: it already did, and
     * the rest of it is consumed.
     */
    private boolean mTracking;
    private boolean mSwiped;

    public SlidingMenu(Context context) {
        super(context);
        mMenuFrame = addFrame(Gravity.LEFT);
        mSecondaryFrame = addFrame(Gravity.RIGHT);
        mContentFrame = addFrame(Gravity.NO_GRAVITY);
        int shadow = getResources().getColor(R.color.shadow);
        mLeftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0, shadow});
        mRightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {shadow, 0});
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
    }

    private FrameLayout addFrame(int gravity) {
        FrameLayout frame = new FrameLayout(getContext());
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        // Menus start hidden; only open() shows one.
        if (gravity != Gravity.NO_GRAVITY) {
            frame.setVisibility(INVISIBLE);
        }
        return frame;
    }

    public void setContent(View content) {
        mContentFrame.removeAllViews();
        mContentFrame.addView(content);
    }

    public void setMenu(int layoutRes) {
        mMenuFrame.removeAllViews();
        // Inflating against the frame gives the root its layout params without attaching it yet.
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, mMenuFrame, false);
        mMenuFrame.addView(mMenu);
    }

    public void setSecondaryMenu(int layoutRes) {
        mSecondaryFrame.removeAllViews();
        mSecondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, mSecondaryFrame, false);
        mSecondaryFrame.addView(mSecondaryMenu);
    }

    public View getMenu() {
        return mMenu;
    }

    public View getSecondaryMenu() {
        return mSecondaryMenu;
    }

    /** 0 left menu only, 1 right menu only, 2 both: which menus a swipe may open. */
    public void setMode(int mode) {
        mMode = mode;
    }

    /** 0 swipes from the screen edges, 1 swipes anywhere on the content, 2 no swipes. */
    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    /** Width in pixels of the content left visible beside an open menu. */
    public void setBehindOffset(int offset) {
        // A new layout is needed because onMeasure derives both menu widths from the offset.
        mBehindOffset = offset;
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        // A width of 0, the default, turns the shadow off in dispatchDraw.
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** How much a closed menu is dimmed (0 none, 1 fully) while the content slides over it. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** Swipes that start on this view are left to it. */
    public void addIgnoredView(View v) {
        // Checked against screen coordinates in canSwipe; the list only grows.
        mIgnoredViews.add(v);
    }

    public void showLeftMenu() {
        open(mMenuFrame, 1);
    }

    public void showRightMenu() {
        open(mSecondaryFrame, -1);
    }

    public void showContent() {
        // Cleared before the slide, so touches count as closed right away; the end action hides
        // both menus.
        mShowing = null;
        slideTo(0);
    }

    public void toggle() {
        // When the right menu is open, toggle closes it rather than switching to the left one.
        if (mShowing != null) {
            showContent();
        } else {
            showLeftMenu();
        }
    }

    public void toggleSecondaryMenu() {
        if (mShowing == mSecondaryFrame) {
            showContent();
        } else {
            showRightMenu();
        }
    }

    private void open(FrameLayout frame, int direction) {
        mShowing = frame;
        // The other menu is hidden so it cannot show beside the content while this one is open.
        mMenuFrame.setVisibility(frame == mMenuFrame ? VISIBLE : INVISIBLE);
        mSecondaryFrame.setVisibility(frame == mSecondaryFrame ? VISIBLE : INVISIBLE);
        // E.g. width 1080 and offset 200: left menu 880, right menu −880.
        slideTo(direction * (getWidth() - mBehindOffset));
    }

    private void slideTo(final float x) {
        // Cancelling first lets a new call start from the current position instead of queuing
        // behind a running slide.
        mContentFrame.animate().cancel();
        mContentFrame.animate().translationX(x).setDuration(SLIDE_DURATION)
                .setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                        onSlide();
                    }
                }).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Only a close that finishes hides the menus; ViewPropertyAnimator skips
                        // the end action when a slide is cancelled.
                        if (x == 0) {
                            mMenuFrame.setVisibility(INVISIBLE);
                            mSecondaryFrame.setVisibility(INVISIBLE);
                        }
                        onSlide();
                    }
                }).start();
    }

    private void onSlide() {
        int behindWidth = getWidth() - mBehindOffset;
        if (behindWidth > 0) {
            // E.g. fade 0.35 and content halfway (open 0.5) gives alpha 0.825; closed gives 0.65,
            // fully open 1.
            float open = Math.min(1f, Math.abs(mContentFrame.getTranslationX()) / behindWidth);
            float alpha = 1f - mFadeDegree * (1f - open);
            mMenuFrame.setAlpha(alpha);
            mSecondaryFrame.setAlpha(alpha);
        }
        // Redraw so dispatchDraw moves the shadow with the content.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Menus are narrowed before the children are measured, e.g. 1080 − 200 = 880, and their
        // gravity pins them to their side.
        int behindWidth = MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset;
        mMenuFrame.getLayoutParams().width = behindWidth;
        mSecondaryFrame.getLayoutParams().width = behindWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // keep an open menu open at the new width
        float x = mShowing == mMenuFrame ? w - mBehindOffset : mShowing == mSecondaryFrame ? mBehindOffset - w : 0;
        // Set directly, without animation or a fade update.
        mContentFrame.setTranslationX(x);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = mContentFrame.getTranslationX();
        if (x == 0 || mShadowWidth == 0) {
            return;
        }
        // Screen position of the content's left edge after translation.
        int left = (int) (mContentFrame.getLeft() + x);
        GradientDrawable shadow = x > 0 ? mLeftShadow : mRightShadow;
        // With the left menu open, the strip ends at the content's left edge, e.g. left 880 and
        // width 20 give 860 to 880; with the right menu open, it starts at the content's right
        // edge.
        int edge = x > 0 ? left - mShadowWidth : left + mContentFrame.getWidth();
        shadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
        shadow.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true only once handleTouch claims the gesture; after that, the events come to
        // onTouchEvent instead of the child.
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        // Returning true keeps the rest of the gesture coming here after a down that no child
        // consumed.
        return true;
    }

    private boolean handleTouch(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = x;
            mDownY = y;
            mSwiped = false;
            // With a menu open, only downs on the visible strip of content are tracked; when
            // closed, canSwipe decides.
            mTracking = mShowing != null ? isOnContent(x) : canSwipe(ev);
            // while a menu is open, touches on the visible strip of content belong to this view
            return mShowing != null && mTracking;
        case MotionEvent.ACTION_MOVE:
            float dx = x - mDownX;
            // E.g. slop 16: dx 40, dy 10 acts; dx 40, dy 50 does not.
            if (mTracking && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(y - mDownY)) {
                // Tracking stops, so one gesture opens or closes at most once.
                mTracking = false;
                // A swipe in either direction on the content strip closes an open menu.
                if (mShowing != null) {
                    showContent();
                    mSwiped = true;
                } else if (dx > 0 && mMode != MODE_RIGHT) {
                    showLeftMenu();
                    mSwiped = true;
                } else if (dx < 0 && mMode != MODE_LEFT) {
                    showRightMenu();
                    mSwiped = true;
                }
            }
            // Once true, interception takes the rest of the gesture from the child.
            return mSwiped;
        case MotionEvent.ACTION_UP:
            // Tracking is still true here only when no swipe happened, so a tap on the content
            // strip closes the menu.
            if (mShowing != null && mTracking) {
                showContent();
            }
            mTracking = false;
            return mSwiped;
        case MotionEvent.ACTION_CANCEL:
            mTracking = false;
            return mSwiped;
        }
        // Other actions, such as extra pointers, are not claimed.
        return false;
    }

    private boolean isOnContent(float x) {
        // E.g. translation 880 puts the hit range at 880 to 880 + width, of which only the behind
        // offset is on screen.
        float left = mContentFrame.getLeft() + mContentFrame.getTranslationX();
        return x >= left && x <= left + mContentFrame.getWidth();
    }

    private boolean canSwipe(MotionEvent ev) {
        if (mTouchMode == TOUCH_NONE) {
            return false;
        }
        Rect rect = new Rect();
        for (View v : mIgnoredViews) {
            // getGlobalVisibleRect is in screen coordinates, so it is compared with the raw event
            // position.
            if (v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        }
        // E.g. width 1080 and margin 96: in margin mode only x < 96 or x > 984 starts a swipe.
        return mTouchMode != TOUCH_MARGIN || ev.getX() < mMarginWidth || ev.getX() > getWidth() - mMarginWidth;
    }
}
