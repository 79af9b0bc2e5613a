package com.drabetro.mobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager over the pictures of a picture group.
 */
public class PictureChildViewPager extends ViewPager {

    /**
     * Only the layout-inflation constructor exists; the pager adds no behaviour of its own.
     */
    public PictureChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
