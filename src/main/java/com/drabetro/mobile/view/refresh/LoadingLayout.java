/*
 * Inflates a header or footer layout into itself and maps an int state to spinner visibility and a
 * hint string, which each subclass picks in getHintText.
 */
package com.drabetro.mobile.view.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;

/**
 * Header or footer row of a pull-to-refresh view: a hint text and a spinner that follow the state.
 */
public abstract class LoadingLayout extends FrameLayout {
    public static final int RESET = 0;
    public static final int PULL_TO_REFRESH = 1;
    public static final int RELEASE_TO_REFRESH = 2;
    public static final int REFRESHING = 3;
    public static final int NO_MORE_DATA = 4;

    protected final TextView mHintView;
    private final ProgressBar mProgressBar;
    /**
     * Starts at -1, which matches no state, so the constructor's setState(RESET) is not skipped
     * and sets the first hint.
     */
    private int mState = -1;

    protected LoadingLayout(Context context, int layoutRes) {
        super(context);
        LayoutInflater.from(context).inflate(layoutRes, this);
        // Both layouts passed in must hold views with these ids, or setState fails on the null
        // view.
        mHintView = (TextView) findViewById(R.id.loading_hint);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        setState(RESET);
    }

    public void setState(int state) {
        // Repeated states are ignored, so the touch handler can call setState on every move
        // without setting the text again.
        if (state == mState) {
            return;
        }
        mState = state;
        mProgressBar.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        mHintView.setText(getHintText(state));
    }

    public int getState() {
        return mState;
    }

    /** String resource shown for a state. */
    protected abstract int getHintText(int state);
}
