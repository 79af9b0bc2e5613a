package com.drabetro.mobile.special;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the title of the section at the top drawn over the list; the next section
 * pushes it up as it arrives. Its SectionListAdapter names the sections and handles row taps.
 */
public class PinnedHeaderListView extends ListView {
    private View mHeader;
    private boolean mHeaderVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View header) {
        mHeader = header;
        // No fading edge is drawn under the pinned header.
        setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof SectionListAdapter) {
            setOnItemClickListener((SectionListAdapter) adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeader != null) {
            // The header is not a child of the list, so it is measured here to give
            // configureHeaderView its size.
            measureChild(mHeader, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This runs after layout, when the first visible row and its bounds are current.
        configureHeaderView(getFirstVisiblePosition());
    }

    /** Shows the title of the row's section, pushed up when the row is the last of its section. */
    void configureHeaderView(int position) {
        if (mHeader == null || !(getAdapter() instanceof SectionListAdapter)) {
            return;
        }
        SectionListAdapter adapter = (SectionListAdapter) getAdapter();
        // A position past the end, as in an empty list, hides the header.
        mHeaderVisible = position < adapter.getCount();
        if (!mHeaderVisible) {
            return;
        }
        adapter.configurePinnedHeader(mHeader, position);
        int height = mHeader.getMeasuredHeight();
        int top = 0;
        View first = getChildAt(0);
        if (adapter.isSectionEnd(position) && first != null && first.getBottom() < height) {
            // For example, a 40 px header over a first row ending at 25 px is laid out at top -15,
            // pushed up by 15.
            top = first.getBottom() - height;
        }
        mHeader.layout(0, top, mHeader.getMeasuredWidth(), top + height);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeader != null && mHeaderVisible) {
            // The header is drawn after the rows, so it covers them.
            drawChild(canvas, mHeader, getDrawingTime());
        }
    }
}
