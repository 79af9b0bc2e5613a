package com.drabetro.mobile.slidemenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.mobile.slidemenu.SlidingMenu;

/**
 * FragmentActivity whose window holds a SlidingMenu: the content set with setContentView goes
 * above, the menu layouts behind. The SlidingMenu becomes the window content on the first
 * setContentView or setMenuLayout, so window features can still be requested after onCreate.
 */
public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;
    private boolean mAttached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SlidingMenu exists only from here on, so setContentView and setMenuLayout must come
        // after super.onCreate.
        mSlidingMenu = new SlidingMenu(this);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /** Puts the left menu layout behind the content. */
    public void setMenuLayout(int layoutRes) {
        mSlidingMenu.setMenu(layoutRes);
        attachSlidingMenu();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The SlidingMenu is passed as the parent only for layout params; the view is not attached
        // here.
        setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params go on the view itself because setContent adds it without any.
        view.setLayoutParams(params);
        mSlidingMenu.setContent(view);
        attachSlidingMenu();
    }

    private void attachSlidingMenu() {
        // The window content is set only once; later calls just swap the views inside the
        // SlidingMenu.
        if (!mAttached) {
            mAttached = true;
            super.setContentView(mSlidingMenu);
        }
    }
}
