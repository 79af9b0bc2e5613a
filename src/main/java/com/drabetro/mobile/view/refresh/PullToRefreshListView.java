/*
 * Supplies a ListView as the refreshable content and turns reaching the end into page loads. The
 * list's scroll listener and the base class's upward drag both reach startLoading. It runs one
 * load at a time, none during a refresh and none after setHasMoreData(false).
 * onPullUpRefreshComplete clears the busy flag and resets the footer.
 */
package com.drabetro.mobile.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. With scroll loading on, a footer row is added and reaching the end of
 * the list asks the listener for the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private FooterLoadingLayout mFooter;
    private boolean mScrollLoadEnabled;
    private boolean mLoading;
    private boolean mHasMoreData = true;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
        ListView listView = getRefreshableView();
        if (enabled && mFooter == null) {
            mFooter = new FooterLoadingLayout(getContext());
            // not selectable: item clicks never reach the footer row
            listView.addFooterView(mFooter, null, false);
        } else if (!enabled && mFooter != null) {
            listView.removeFooterView(mFooter);
            mFooter = null;
        }
    }

    public LoadingLayout getFooterLoadingLayout() {
        return mFooter;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        if (mFooter != null) {
            mFooter.setState(hasMoreData ? LoadingLayout.RESET : LoadingLayout.NO_MORE_DATA);
        }
    }

    public void onPullUpRefreshComplete() {
        mLoading = false;
        if (mFooter != null) {
            mFooter.setState(mHasMoreData ? LoadingLayout.RESET : LoadingLayout.NO_MORE_DATA);
        }
    }

    @Override
    protected void startLoading() {
        // The flag stops the repeated calls that each scroll stop or drag at the end would make
        // while a page is still loading.
        if (mLoading || !mHasMoreData || mRefreshing) {
            return;
        }
        mLoading = true;
        if (mFooter != null) {
            mFooter.setState(LoadingLayout.REFRESHING);
        }
        super.startLoading();
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            // With no rows the list counts as at its top, so an empty list can still be pulled to
            // refresh.
            return true;
        }
        View first = listView.getChildAt(0);
        // The first row must be fully shown, with its top not above the list's top padding; a row
        // scrolled up by 5 px has top -5 and blocks the pull.
        return listView.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        // The count includes the footer row, so once the footer is added the last visible position
        // must reach the footer itself.
        return listView.getLastVisiblePosition() >= listView.getCount() - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The end is checked only when a fling settles or scrolling comes to rest, not while the
        // finger is still dragging the list.
        if (mScrollLoadEnabled && scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp()) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
