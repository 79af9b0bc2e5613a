/*
 * dispatchTouchEvent records where each touch starts. onItemLongClick then draws the touched item
 * into a floating window and hides the item, and onTouchEvent moves that window and reorders
 * through the adapter until the finger lifts. dragPosition is the state these steps share with
 * layoutChildren, and it is INVALID_POSITION when nothing is lifted.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.drabetro.mobile.adapter.ChannelAdapter;
import com.drabetro.mobile.view.drag.DragHelper;

/**
 * Grid of the selected channels: a long press lifts an item, which then follows the finger in a
 * floating window; passing over another item moves it there (ChannelAdapter.exchange, which keeps
 * pinned channels in place).
 */
public class DragGrid extends OtherGridView implements AdapterView.OnItemLongClickListener {
    private final WindowManager windowManager;
    private ImageView dragView;
    private WindowManager.LayoutParams dragParams;
    private int dragPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private int offsetX;
    private int offsetY;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setOnItemLongClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The long-click callback gets no touch point, so the press position is kept here for
            // it.
            downX = ev.getX();
            downY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        dragPosition = position;
        // This is the grab point inside the item. A press at x 130 on an item whose left is 100
        // gives 30, and a move to raw x 400 then puts the image at 370, keeping it under the
        // finger at the same spot.
        offsetX = (int) downX - view.getLeft();
        offsetY = (int) downY - view.getTop();
        Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(image));
        dragView = new ImageView(getContext());
        dragView.setImageBitmap(image);
        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.width = view.getWidth();
        dragParams.height = view.getHeight();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        dragParams.x = location[0];
        // The screen location includes the status bar, so DragHelper.statusBarHeight is taken off
        // to get the window's y.
        dragParams.y = location[1] - DragHelper.statusBarHeight;
        windowManager.addView(dragView, dragParams);
        view.setVisibility(INVISIBLE);
        // Stops parent views from taking over the moves as a scroll while the item is lifted.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            dragParams.x = (int) ev.getRawX() - offsetX;
            dragParams.y = (int) ev.getRawY() - offsetY - DragHelper.statusBarHeight;
            windowManager.updateViewLayout(dragView, dragParams);
            // This uses grid-relative coordinates, while the window position uses raw screen ones.
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (target != INVALID_POSITION && target != dragPosition) {
                Object dragged = getItemAtPosition(dragPosition);
                ((ChannelAdapter) getAdapter()).exchange(dragPosition, target);
                // the adapter keeps pinned channels in place and may refuse the move
                if (getItemAtPosition(target) == dragged) {
                    // dragPosition follows the item only if it really landed on the target, for
                    // example moving from 3 to 5. That way, hiding and later exchanges use its
                    // real place.
                    dragPosition = target;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            windowManager.removeView(dragView);
            dragView = null;
            dragPosition = INVALID_POSITION;
            // The relayout makes layoutChildren show the item again, now that dragPosition is
            // invalid.
            requestLayout();
            break;
        }
        // While dragging, every event is consumed, so the grid neither scrolls nor registers
        // clicks.
        return true;
    }

    /** Keeps the lifted item's place empty while its image is dragged. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            // Child i shows adapter position getFirstVisiblePosition() + i. Because views are
            // recycled, each child is checked, so only the lifted one is hidden.
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? INVISIBLE : VISIBLE);
        }
    }
}
