/*
 * Builds one TextView tab per adapter page, tagged with its index, and keeps selectedIndex as the
 * one piece of state that both updateTabs and dispatchDraw read. updateTabs sets the text colours
 * and the centring scroll, and dispatchDraw draws the underline. setViewPager must be called
 * before anything else, because notifyDataSetChanged and setCurrentItem dereference viewPager. A
 * tap runs onClick, then setCurrentItem, which moves the pager and then recolours. When the
 * adapter's pages change, the caller calls notifyDataSetChanged again to rebuild the row.
 */
package com.drabetro.mobile.activity.newhome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ThemeIconUtils;

/**
 * Horizontal strip of the pager's page titles with a line under the current one; a tap shows that
 * page. The pager's own OnPageChangeListener (set by the screen) keeps the strip in step through
 * setCurrentItem. setTop(true) draws it in white, for a strip on the themed title background.
 */
public class TabPageIndicator extends HorizontalScrollView implements View.OnClickListener {
    /**
     * The only child of the scroll view; its children are the tabs in page order, so child i is
     * page i.
     */
    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private final int tabPadding;
    private final int themeColor;
    private ViewPager viewPager;
    private int selectedIndex;
    private boolean top;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        // Wrap-content width lets the row grow wider than the screen so the scroll view can scroll
        // it; match-parent height gives every tab the strip's height.
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lineHeight = getResources().getDimensionPixelSize(R.dimen.tab_line_height);
        tabPadding = getResources().getDimensionPixelSize(R.dimen.tab_padding);
        // Read once and stored in a final field, so this view keeps the colour it had when it was
        // built.
        themeColor = ThemeIconUtils.getThemeColor(context);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        // Old tabs are dropped first, so repeated calls never leave duplicates; a null adapter
        // gives a count of zero and an empty row.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_text_size));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // onClick casts this boxed index back to choose the page.
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // selectedIndex survives rebuilds; if it now points past the last tab, no tab is coloured
        // as selected and dispatchDraw finds no child to underline.
        updateTabs();
    }

    public void setCurrentItem(int item) {
        // Stored before the pager moves, so updateTabs and the next draw both use the new index.
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        updateTabs();
    }

    public void setTop(boolean top) {
        this.top = top;
        updateTabs();
    }

    @Override
    public void onClick(View v) {
        setCurrentItem((Integer) v.getTag());
    }

    private int selectedColor() {
        return top ? Color.WHITE : themeColor;
    }

    private void updateTabs() {
        // The colour for every tab that is not selected, chosen by the top flag like the selected
        // colour.
        int normal = getResources().getColor(top ? R.color.tab_top_text : R.color.color_666666);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == selectedIndex ? selectedColor() : normal);
        }
        final View tab = tabLayout.getChildAt(selectedIndex);
        if (tab != null) {
            // centre the current tab once it is laid out
            post(new Runnable() {
                @Override
                public void run() {
                    // Example: a 300 px strip and a 100 px tab starting at 400 give 400 - (300 -
                    // 100) / 2 = 300, so the view shows 300..600 and the tab at 400..500 sits in
                    // its middle.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        // Forces a redraw so dispatchDraw moves the underline to the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the line is painted over the bottom of the tabs.
        super.dispatchDraw(canvas);
        View tab = tabLayout.getChildAt(selectedIndex);
        if (tab != null) {
            linePaint.setColor(selectedColor());
            // Spans the tab from its left to its right edge in the row's coordinates and covers
            // the bottom lineHeight pixels of the strip.
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }
}
