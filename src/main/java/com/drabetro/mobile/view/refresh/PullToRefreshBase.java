/*
 * Places a header row and a subclass-made refreshable view in a vertical LinearLayout whose
 * negative top padding hides the header. onInterceptTouchEvent watches touches: a downward drag
 * past the touch slop while the content sits at its top takes over the gesture, and onTouchEvent
 * then scrolls the layout to reveal the header. Releasing past the header height starts a refresh
 * and calls the listener; onPullDownRefreshComplete scrolls the header back. An upward drag at the
 * end of the content, when enabled, calls startLoading instead.
 */
package com.drabetro.mobile.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.drabetro.mobile.R;

/**
 * A view that can be pulled down to refresh: a header row sits above the refreshable view, hidden
 * by a negative top padding, and is revealed by scrolling this layout while the user drags.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this before it scrolls the header, so 100 px of drag reveals 50
     * px.
     */
    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    private final HeaderLoadingLayout mHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private final T mRefreshableView;
    private OnRefreshListener<T> mListener;
    private ValueAnimator mScroller;
    private boolean mPullLoadEnabled;
    private boolean mBeingDragged;
    /**
     * Package-visible so the list subclass can refuse to load a page during a refresh; it is true
     * from startRefreshing until onPullDownRefreshComplete.
     */
    boolean mRefreshing;
    private float mLastY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_header_height);
        mHeader = new HeaderLoadingLayout(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Negative padding puts the header above the visible area, so scrollY 0 is the resting
        // place and scrolling to -mHeaderHeight shows the whole header.
        setPadding(0, -mHeaderHeight, 0, 0);
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the refreshable view shows its first row at the top. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its last row. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    /** Lets an upward drag at the end of the content load the next page. */
    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeader.setLastUpdatedLabel(label);
    }

    /** Starts a pull-down refresh from code after the delay, as if the user had pulled. */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing(smoothScroll);
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.setState(LoadingLayout.RESET);
            scrollHeaderTo(0, true);
        }
    }

    /** Loads the next page (pull up or scroll to the end). */
    protected void startLoading() {
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    private void startRefreshing(boolean smoothScroll) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.setState(LoadingLayout.REFRESHING);
        scrollHeaderTo(-mHeaderHeight, smoothScroll);
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    private void scrollHeaderTo(int y, boolean smooth) {
        if (mScroller != null) {
            mScroller.cancel();
        }
        if (!smooth) {
            scrollTo(0, y);
            return;
        }
        // Animates from the current scroll position, so a release at scrollY -150 with a 100 px
        // header settles at -100 over 200 ms.
        mScroller = ValueAnimator.ofInt(getScrollY(), y);
        mScroller.setDuration(SCROLL_DURATION);
        mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScroller.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getY();
            mBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mLastY;
            // Ignored while a refresh runs, and until the finger has moved more than the touch
            // slop from the last recorded point.
            if (!mRefreshing && Math.abs(dy) > mTouchSlop) {
                if (dy > 0 && isReadyForPullDown()) {
                    mBeingDragged = true;
                    // Resets the origin so the header starts moving from zero instead of jumping
                    // by the slop distance.
                    mLastY = ev.getY();
                } else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()) {
                    // Loading does not claim the gesture, so the content keeps scrolling; the
                    // subclass's startLoading decides whether a load is due.
                    startLoading();
                }
            }
            break;
        }
        // Once this is true, the rest of the gesture goes to this layout's onTouchEvent instead of
        // the child.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mBeingDragged) {
                // A move not yet seen as a drag gets the same slop check; if that starts a drag,
                // later moves scroll the header.
                return onInterceptTouchEvent(ev);
            }
            // the header follows the finger at half speed and never past its hidden position
            int y = Math.min(0, getScrollY() - (int) ((ev.getY() - mLastY) / FRICTION));
            mLastY = ev.getY();
            scrollTo(0, y);
            // With a 100 px header, scrollY -120 gives 120 >= 100, so the hint asks the user to
            // release; at -80 it asks them to keep pulling.
            mHeader.setState(-y >= mHeaderHeight ? LoadingLayout.RELEASE_TO_REFRESH
                    : LoadingLayout.PULL_TO_REFRESH);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mBeingDragged) {
                mBeingDragged = false;
                // Only a release past the full header height starts a refresh; a shorter pull
                // resets the hint and slides the header out.
                if (mHeader.getState() == LoadingLayout.RELEASE_TO_REFRESH) {
                    startRefreshing(true);
                } else {
                    mHeader.setState(LoadingLayout.RESET);
                    scrollHeaderTo(0, true);
                }
                return true;
            }
            break;
        }
        return false;
    }
}
