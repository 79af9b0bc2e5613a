/*
 * Hosts the chosen home screen inside this activity's content frame through a
 * LocalActivityManager. Each entry type maps to one activity class; that class is started under
 * the type as its id, and its window's decor view is swapped into the frame. When DrabeTro's
 * channel list is null, it is filled with defaults, and its first entry is shown at start.
 * Lifecycle calls are forwarded to the manager so the hosted homes follow this activity, and
 * picker results for the tip screen are passed on to it.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.model.AppEntry;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The single main activity of the sliding-menu mode: the left menu lists the homes, the right
 * menu the user and the apps, and the content shows the home chosen in the left menu (the first
 * one at start). The homes are activities hosted here as the tab host does.
 */
public class DrabeTroActivity extends BaseActivity {
    /**
     * Keeps the hosted activities under ids, and the ids used here are the entry types.
     */
    private LocalActivityManager localActivityManager;
    private FrameLayout content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        content = (FrameLayout) findViewById(R.id.main_content);
        // Published through DrabeTro so that other screens can reach the sliding menu.
        DrabeTro.setSlidingMenu(getSlidingMenu());
        if (DrabeTro.getChannelList() == null) {
            // Defaults are built from an empty list when nothing has been stored yet.
            DrabeTro.setChannelList(ShareNavUtils.buildDefaultChannels(new ArrayList<AppEntry>()));
        }
        // true selects the manager's single mode, where only one hosted activity is resumed at a
        // time.
        localActivityManager = new LocalActivityManager(this, true);
        // The manager has to be created, with any saved state, before startActivity is called on
        // it.
        localActivityManager.dispatchCreate(savedInstanceState);
        switchContent(DrabeTro.getChannelList().get(0));
    }

    /** Shows the home of the entry (started on first use, kept afterwards). */
    public void switchContent(AppEntry entry) {
        Intent intent = new Intent();
        // isTab tells hosted screens that they are tabs; DrabeTroFind, for example, hides its back
        // button and uses a press-back-twice exit.
        intent.putExtra("isTab", true);
        intent.putExtra("titleName", entry.getTitle());
        String type = entry.getType();
        intent.putExtra("type", type);
        if ("app:picture".equals(type)) {
            intent.setClass(this, DrabeTroHomePic.class);
        } else if ("app:video".equals(type)) {
            intent.setClass(this, DrabeTroHomeVideo.class);
        } else if ("app:special".equals(type)) {
            intent.setClass(this, DrabeTroHomeSpecial.class);
        } else if ("app:vote".equals(type)) {
            intent.setClass(this, DrabeTroHomeVote.class);
        } else if ("app:survey".equals(type)) {
            intent.setClass(this, DrabeTroHomeSurvey.class);
        } else if ("app:activity".equals(type)) {
            intent.setClass(this, DrabeTroHomeAction.class);
        } else if ("app:live".equals(type)) {
            intent.setClass(this, DrabeTroLives.class);
        } else if ("app:baoliao".equals(type)) {
            intent.setClass(this, DrabeTroBaoLiaoNew.class);
        } else if ("app:find".equals(type)) {
            intent.setClass(this, DrabeTroFind.class);
        } else if ("app:me".equals(type)) {
            intent.setClass(this, DrabeTroMe.class);
        } else if ("app:weibo".equals(type) && isWeiboEnabled()) {
            intent.setClass(this, DrabeTroWeibo.class);
        } else if (type.contains("http://")) {
            intent.putExtra("content", type);
            intent.setClass(this, DrabeTroLinkErWeiMa.class);
        } else {
            // An unknown type is rewritten to "app:news", so the manager id becomes the news id
            // too and the news home is reused.
            if (!"app:news".equals(type)) {
                AppUtils.showToast(this, R.string.FuntionCantUse);
                type = "app:news";
                intent.putExtra("type", type);
            }
            intent.setClass(this, DrabeTroHome.class);
        }
        // The id is the type, and "app:baoliao" is the id onActivityResult later looks up.
        View home = localActivityManager.startActivity(type, intent).getDecorView();
        // The previous home's view is removed first, so the frame shows one home at a time.
        content.removeAllViews();
        content.addView(home, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean isWeiboEnabled() {
        AppSettings settings = AppUtils.getAppSettings(this);
        // Weibo needs status 1 and a non-empty key.
        return settings.getWeiboStatus() == 1 && !AppUtils.isEmpty(settings.getWeiboKey());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the tip screen picks pictures and videos through its host, as in the tab host
        Activity baoliao = localActivityManager.getActivity("app:baoliao");
        // Only the listed request codes are forwarded, and only when the tip screen has been
        // started: code 101 is passed on, code 5 is not.
        if (baoliao != null && Arrays.asList(0, 1, 2, 3, 101, 103, 104, 106).contains(requestCode)) {
            ((DrabeTroBaoLiaoNew) baoliao).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing() tells the hosted activities whether they are being paused because the host
        // is finishing.
        localActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hosted activities are destroyed after this one, and are marked as finishing when the
        // host is.
        localActivityManager.dispatchDestroy(isFinishing());
    }
}
