/*
 * Turns every fling into a single D-pad key press, so the gallery moves one item instead of
 * coasting by velocity.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Slide gallery that moves one item per fling.
 */
public class TopicGallery extends Gallery {

    public TopicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger that ends right of where it began moves to the previous item; one that ends
        // left of it moves to the next.
        int key = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        return true;
    }
}
