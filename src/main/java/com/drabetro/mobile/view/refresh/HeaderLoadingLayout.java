/*
 * Header row that adds a last-refresh time line under the hint; the pull-to-refresh view drives
 * the hint through the states and sets the time through setLastUpdatedLabel.
 */
package com.drabetro.mobile.view.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.drabetro.mobile.R;

/**
 * The row above the list that a pull down reveals, with the time of the last refresh.
 */
public class HeaderLoadingLayout extends LoadingLayout {
    private final TextView mTimeView;

    public HeaderLoadingLayout(Context context) {
        super(context, R.layout.pull_header);
        mTimeView = (TextView) findViewById(R.id.loading_time);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // A null or empty label hides the line; the text is still set from the last_updated format
        // either way.
        mTimeView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        mTimeView.setText(getContext().getString(R.string.last_updated, label));
    }

    @Override
    protected int getHintText(int state) {
        switch (state) {
        case RELEASE_TO_REFRESH:
            return R.string.release_to_refresh;
        case REFRESHING:
            return R.string.refreshing;
        default:
            return R.string.pull_to_refresh;
        }
    }
}
