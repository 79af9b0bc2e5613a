package com.drabetro.mobile.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.drabetro.mobile.R;

/**
 * Drives the loading overlay of a screen: the progress bar (R.id.loading_progressBar) and the
 * retry view (R.id.re_content_with_imageView), whose clicks go to the screen.
 */
public class LoadingHelper {
    private View progressView;
    private TextView retryView;

    public LoadingHelper(Activity activity, View.OnClickListener retryListener) {
        // Both views are looked up in the activity's current layout, so build this after
        // setContentView.
        progressView = activity.findViewById(R.id.loading_progressBar);
        retryView = (TextView) activity.findViewById(R.id.re_content_with_imageView);
        retryView.setOnClickListener(retryListener);
    }

    public void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        progressView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
    }

    /** Shows the retry view, telling a network failure (true) from missing data (false). */
    public void showError(boolean netError) {
        progressView.setVisibility(View.GONE);
        // The retry view doubles as the error text. Its click listener from the constructor
        // handles the retry.
        retryView.setText(netError ? R.string.net_isnot_response : R.string.wrong_data_null);
        retryView.setVisibility(View.VISIBLE);
    }
}
