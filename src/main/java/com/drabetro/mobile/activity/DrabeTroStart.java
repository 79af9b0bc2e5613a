package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.util.AppUtils;

/**
 * The launcher: opens the home the settings choose, as DrabeTroLinkHomeAd.navigateHome does (the single
 * main activity with sliding menus, else the bottom tabs), and finishes.
 */
public class DrabeTroStart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        if (AppUtils.isSlidingMenuEnabled()) {
            intent.setClass(this, DrabeTroActivity.class);
        } else {
            intent.setClass(this, DrabeTroTabActivity.class);
        }
        startActivity(intent);
        // Finished at once, so Back from the home does not return to this screen.
        finish();
    }
}
