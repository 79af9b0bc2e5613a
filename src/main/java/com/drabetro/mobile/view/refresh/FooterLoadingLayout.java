package com.drabetro.mobile.view.refresh;

import android.content.Context;
import android.widget.TextView;

import com.drabetro.mobile.R;

/**
 * The last row of the list while scroll loading is on: "load more", loading, or no more data.
 */
public class FooterLoadingLayout extends LoadingLayout {

    public FooterLoadingLayout(Context context) {
        super(context, R.layout.pull_footer);
    }

    /**
     * Exposes the hint view so the list can change its text or visibility.
     */
    public TextView getmHintView() {
        return mHintView;
    }

    @Override
    protected int getHintText(int state) {
        // Every state other than refreshing and no-more-data, including reset and pulling, shows
        // "load more".
        switch (state) {
        case REFRESHING:
            return R.string.loading;
        case NO_MORE_DATA:
            return R.string.no_more_data;
        default:
            return R.string.load_more;
        }
    }
}
