package com.drabetro.mobile.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.AppUtils;

/**
 * In-app browser for links in articles and weibo (extras vedioUrl = URL, title): the link page
 * showing that URL under that title.
 */
public class DrabeTroWeiboLinkDetail extends DrabeTroLinkErWeiMa {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate: the parent page takes its URL from "content", so
        // vedioUrl is copied there first.
        getIntent().putExtra("content", getIntent().getStringExtra("vedioUrl"));
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // Without a title extra, the parent's title stays.
        if (!AppUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title_tv)).setText(title);
        }
    }
}
