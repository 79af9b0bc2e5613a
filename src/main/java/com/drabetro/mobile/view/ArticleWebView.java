package com.drabetro.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that shows an article's HTML body.
 */
public class ArticleWebView extends WebView {

    /**
     * Only the layout-inflation constructor exists, so the view is declared in XML.
     */
    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
