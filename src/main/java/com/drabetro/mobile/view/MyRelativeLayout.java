package com.drabetro.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drabetro.mobile.util.ShareNavUtils;

/**
 * Root layout of the sub screens: a right swipe closes the activity given to setActivity, and a
 * touch outside the edit text given to setEditText hides the soft keyboard.
 */
public class MyRelativeLayout extends RelativeLayout {
    private Activity activity;
    private EditText editText;
    private float downX, downY;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handled in dispatch, before any child can consume the touch. The event is always passed
        // on afterwards.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Local coordinates are kept here; the swipe test at ACTION_UP compares them with
            // local ones.
            downX = ev.getX();
            downY = ev.getY();
            if (editText != null) {
                Rect rect = new Rect();
                editText.getGlobalVisibleRect(rect);
                // Any touch outside the edit text's visible rectangle hides the keyboard,
                // including a touch on another input.
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Swipe right (more than 200 px across, less than 100 px down) to go back.
            if (activity != null && ev.getX() - downX > 200f && Math.abs(ev.getY() - downY) < 100f) {
                // The closing transition is applied right after finish.
                activity.finish();
                ShareNavUtils.applyTransition(activity, 1);
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
