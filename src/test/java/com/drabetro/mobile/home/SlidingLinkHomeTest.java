/*
 * Checks the page that shows a link in a WebView, and the sliding-menu main activity the launcher
 * opens when the settings ask for it. linkPage opens DrabeTroLinkHomeAd with PAGE as its "content"
 * extra; the two link tests load that page, answer its file chooser, and leave by the back key or
 * a right swipe, each expecting the tab host to be started. The sliding-menu test turns on the
 * "slidingmenu" setting, clears the channel list, launches DrabeTroActivity and walks its left
 * menu of homes and its right menu of user and apps. Home.reset after every test restores the
 * settings changed here.
 */
package com.drabetro.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.activity.DrabeTroLinkHomeAd;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home-ad link page, and the sliding-menu home the launcher opens when the settings ask for it. */
@RunWith(RobolectricTestRunner.class)
public class SlidingLinkHomeTest {
    /**
     * PAGE is both what linkPage passes as the "content" extra and what the WebView is expected to
     * load.
     */
    private static final String PAGE = "http://api.news-portal.example/mobile/index.php?app=mobile&controller=index&action=page&page=about";

    @After
    public void shippedSettings() {
        Home.reset();
    }

    /** The page of the link shows; a file input of the page gets the picked file; back goes home (the tab home). */
    @Test
    public void linkPageFilePickingAndBackHome() throws Exception {
        DrabeTroLinkHomeAd page = linkPage();
        WebView web = (WebView) page.findViewById(R.id.news_content_webview);
        // The load is polled for up to 3000 ms rather than checked at once.
        assertTrue(AppTestSupport.waitFor(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl()), 3000));
        // With mixed content never allowed, a secure page in this WebView loads no plain-http
        // subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));   // volume keys keep working
        // A one-element array lets the anonymous callback hand back the Uri[] it receives, since
        // it can only capture effectively final locals.
        Uri[][] picked = new Uri[1][];
        // Calls the page's WebChromeClient as a file input would, with no FileChooserParams.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        // The chooser must be started for a result, so the picked file can be fed back through
        // receiveResult.
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://media/external/images/media/7");
        // Delivers RESULT_OK with the file as the intent data; the page is expected to pass it to
        // the callback as a one-element array.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts the tab host and finishes the page, as the next check confirms.
        assertEquals(DrabeTroTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /** A swipe to the right over the page also goes home. */
    @Test
    public void swipeRightGoesHome() throws Exception {
        DrabeTroLinkHomeAd page = linkPage();
        View web = page.findViewById(R.id.news_content_webview);
        long t = SystemClock.uptimeMillis();
        // A swipe of 280 px to the right, from x 20 to 300 over 100 ms, with only 10 px of
        // vertical drift.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 305, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 310, 0));
        assertEquals(DrabeTroTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With the sliding menu set, the launcher opens the single main activity: the news home's items, the left menu
     * of homes, the right menu of the user and the apps.
     */
    @Test
    public void slidingMenuHomeMenusAndAppGrid() throws Exception {
        // Set before launching, so DrabeTroActivity starts in sliding-menu mode.
        Home.setting("slidingmenu", true);
        DrabeTro.setChannelList(null);   // as in a fresh start, before any tab host made its list
        DrabeTroActivity main = AppTestSupport.launch(DrabeTroActivity.class);
        // Gives the main activity up to 8000 ms to build its home before the news list is read.
        AppTestSupport.settle(main.getWindow().getDecorView(), 8000);
        DrabeTroHome news = (DrabeTroHome) AppTestSupport.shown(main, "app:news");
        ListView items = Home.list((ViewPager) news.findViewById(R.id.newViewPager), 0);
        assertTrue(AppTestSupport.waitFor(() -> Home.titles(items).contains("青禾市新建三座社区图书馆开放"), 8000));
        // the home's left button opens the left menu: the homes
        news.findViewById(R.id.cancel_btn).performClick();
        AppTestSupport.settle(main.getWindow().getDecorView(), 1000);
        assertTrue(main.getSlidingMenu().getMenu().isShown());
        ListView homes = AppTestSupport.find(main.findViewById(R.id.menu_frame), ListView.class);
        assertEquals(java.util.Arrays.asList("资讯", "图片", "视频", "专题"), AppTestSupport.visibleTexts(homes));
        // getPositionForView finds the row holding the 图片 text; getChildAt(row) matches it only
        // while the first visible position is 0.
        int row = homes.getPositionForView(Home.withText(homes, "图片"));
        homes.performItemClick(homes.getChildAt(row), row, 0);
        AppTestSupport.settle(main.getWindow().getDecorView(), 2000);
        assertEquals(DrabeTroHomePic.class, AppTestSupport.shown(main, "app:picture").getClass());
        // Choosing a home also closes the left menu.
        assertTrue(!main.getSlidingMenu().getMenu().isShown());
        // the right button: the user header and the app grid
        AppTestSupport.shown(main, "app:picture").findViewById(R.id.send_btn).performClick();
        View right = main.findViewById(R.id.new_menu_frame);
        AppTestSupport.settle(main.getWindow().getDecorView(), 3000);
        assertTrue(main.getSlidingMenu().getSecondaryMenu().isShown());
        List<String> texts = AppTestSupport.visibleTexts(right);
        // The header shows the logged-out texts, and the app grid lists the vote and activity apps
        // besides favourites and search.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("点击登录", "立即注册", "投票", "活动", "收藏", "搜索")));
        right.findViewById(R.id.user_login_tv).performClick();
        Intent login = shadowOf((Application) Home.app()).getNextStartedActivity();
        assertEquals(DrabeTroLoginActivity.class.getName(), login.getComponent().getClassName());
        right.findViewById(R.id.user_register_tv).performClick();
        // The register text starts an activity with isRegistActivity set to 1; 0 would mean the
        // extra is missing.
        assertEquals(1, shadowOf((Application) Home.app()).getNextStartedActivity().getIntExtra("isRegistActivity", 0));
        ((View) Home.withText(right, "投票").getParent()).findViewById(R.id.ivAppIcon_laytou).performClick();
        Intent vote = shadowOf((Application) Home.app()).getNextStartedActivity();
        assertEquals(DrabeTroHomeVote.class.getName(), vote.getComponent().getClassName());
        // The started vote home also gets its app type as the "type" extra.
        assertEquals("app:vote", vote.getStringExtra("type"));
        // logged in, the register text reads 注销 and logs out
        AppTestSupport.loggedIn(AppTestSupport.unique("u"));
        // A new launch after logging in is needed for the menu to read the logged-in state.
        TextView logout = AppTestSupport.launch(DrabeTroActivity.class).findViewById(R.id.new_menu_frame).findViewById(R.id.user_register_tv);
        assertEquals("注销", logout.getText().toString());
        logout.performClick();
        // After logging out the stored user has id 0, and the same view reads 立即注册 again.
        assertEquals(0, AppUtils.getUserInfo(Home.app()).getUserId());
        assertEquals("立即注册", logout.getText().toString());
    }

    private static DrabeTroLinkHomeAd linkPage() {
        // Opens the link page with PAGE as its content.
        return AppTestSupport.open(DrabeTroLinkHomeAd.class, new Intent(Home.app(), DrabeTroLinkHomeAd.class).putExtra("content", PAGE));
    }
}
