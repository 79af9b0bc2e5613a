package com.drabetro.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports to its listener every scroll change and each arrival at the bottom.
 * The waterfall does nothing on the start and stop of a scroll, so those are not reported.
 */
public class LazyScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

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
		// A ScrollView holds a single child, which is the scrolled content.
		return getChildAt(0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, the base scroll still runs and nothing is reported.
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
