package com.drabetro.mobile.group;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports to its listener every scroll change, the start and the end of a
 * scroll (a touch, then the fling coming to rest) and each arrival at the bottom.
 */
public class LazyScrollView extends ScrollView {
	private OnScrollListener onScrollListener;
	private final Handler handler = new Handler();
	private int lastScrollY;

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnScrollListener {
		void onScrollStop();

		void onScrollStart();

		void onReachBottom();

		void onScrollChanged(int x, int y, int oldx, int oldy);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/** The scrolled content. */
	public View getView() {
		return getChildAt(0);
	}

	// After the finger lifts, polls until the position stays the same for 50 ms.
	private final Runnable stopCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() == lastScrollY) {
				onScrollListener.onScrollStop();
			} else {
				lastScrollY = getScrollY();
				handler.postDelayed(this, 50);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				handler.removeCallbacks(stopCheck);
				onScrollListener.onScrollStart();
			} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				lastScrollY = getScrollY();
				handler.postDelayed(stopCheck, 50);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onScrollChanged(l, t, oldl, oldt);
		// Reported once per arrival: when this change reaches the bottom and the last did not.
		int bottom = getView().getMeasuredHeight() - getHeight();
		if (t >= bottom && oldt < bottom) {
			onScrollListener.onReachBottom();
		}
	}
}
