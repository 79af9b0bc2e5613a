package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drabetro.mobile.R;

/**
 * Base of the content screens: shows the layout the screen names.
 */
public abstract class DrabeTroAbscractActivity extends Activity {

    /**
     * The layout is set in onCreate before any subclass looks up its views, so it must contain
     * them.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set inside super.onCreate, so subclasses can call findViewById right after calling
        // super.
        setContentView(getLayoutId());
        // Web page screens that implement OnTouchListener (their swipe gestures) get the page's touches.
        View page = findViewById(R.id.news_content_webview);
        if (page != null && this instanceof View.OnTouchListener) {
            page.setOnTouchListener((View.OnTouchListener) this);
        }
    }
}
