package com.drabetro.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroFind;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroMe;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.api.DrabeTroApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Start, the bottom tabs and their screens, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    /**
     * Runs after every test, failed ones too, so settings never carry over.
     */
    @After
    public void shippedSettings() {
        Home.reset();
    }

    /** From the launcher: the bottom tabs, and on the news tab the list of every channel (ISSUE-8; its rows: NewsHomeTest). */
    @Test
    public void launcherShowsTabsAndTheNewsList() throws Exception {
        List<String> texts = AppTestSupport.visibleTexts(Home.newsTabs().getWindow().getDecorView());
        // containsAll, so extra texts on screen don't fail the check.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("新闻", "图片", "视频", "发现", "我的", "青禾市新建三座社区图书馆开放")));
    }

    /** init with reset: the API goes to the host and path given (here the portal's name, which reaches the same server). */
    @Test
    public void resetInitSendsRequestsToTheGivenHost() throws Exception {
        DrabeTroApi.init(Home.app(), true, new String[] {"api.news-portal.example", "mobile/index.php"});
        assertEquals("https://api.news-portal.example/mobile/index.php?app=mobile&controller=content&action=index",
                DrabeTroApi.buildUri("mobile", "content", "index").toString());
        // The normal start then runs against that host, so the list must still load through it.
        launcherShowsTabsAndTheNewsList();
    }

    /** Each bottom tab hosts its screen: the default app list, then other types through the stored app list. */
    @Test
    public void eachTabHostsItsScreen() throws Exception {
        // "" keeps the shipped list. Screens are listed in bar order.
        tabsHost("", DrabeTroHome.class, DrabeTroHomePic.class, DrabeTroHomeVideo.class, DrabeTroFind.class, DrabeTroMe.class);
        tabsHost("app:special app:vote app:survey", DrabeTroHomeSpecial.class, DrabeTroHomeVote.class, DrabeTroHomeSurvey.class);
        tabsHost("app:activity app:baoliao app:live", DrabeTroHomeAction.class, DrabeTroBaoLiaoNew.class, DrabeTroLives.class);
        tabsHost("http://api.news.example/files/page.html", DrabeTroLinkErWeiMa.class);
    }

    /** Only the first 3 entries of the app list (weibo counted, not shown) become tabs, before 发现/我的; the rest is on 发现. */
    @Test
    public void firstThreeNonWeiboEntriesAreTabsTheRestOnDiscover() throws Exception {
        // Entries 1 to 3 (weibo, vote, live) make tabs, and weibo is not shown. The rest go to 发现,
        // weibo again left out.
        DrabeTroTabActivity tabs = launchWith("app:weibo app:vote app:live app:survey app:weibo app:activity");
        assertEquals(Arrays.asList("app:vote", "app:live", "发现", "我的"), names(tabs));
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.hometab_itemgroup);
        // Child 2 is 发现, because only two app tabs come before it.
        bar.getChildAt(2).performClick();
        AppTestSupport.settle(tabs.getWindow().getDecorView(), 1000);
        List<String> discover = AppTestSupport.visibleTexts(AppTestSupport.shown(tabs, null).getWindow().getDecorView());
        assertTrue(discover.toString(), discover.containsAll(Arrays.asList("app:survey", "app:activity")));
        assertFalse(discover.contains("app:weibo"));
        // the discover grid opens its apps
        ((View) Home.withText(AppTestSupport.shown(tabs, null).getWindow().getDecorView(), "app:survey").getParent())
                .findViewById(R.id.ivAppIcon_laytou).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call sees the next start.
        Intent survey = shadowOf((Application) Home.app()).getNextStartedActivity();
        assertEquals(DrabeTroHomeSurvey.class.getName(), survey.getComponent().getClassName());
    }

    /** A tab of a type the app has no screen for says so and shows the news tab. */
    @Test
    public void unknownTabTypeFallsBackToNews() throws Exception {
        // Child 1 is the app:nothing tab.
        DrabeTroTabActivity tabs = launchWith("app:news app:nothing app:picture");
        ((ViewGroup) tabs.findViewById(R.id.hometab_itemgroup)).getChildAt(1).performClick();
        assertEquals("该功能暂不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(DrabeTroHome.class, AppTestSupport.shown(tabs, null).getClass());
    }

    /** An app list without entries gives the default tabs. */
    @Test
    public void emptyAppListGivesDefaultTabs() throws Exception {
        // The shipped list also has a video tab (see eachTabHostsItsScreen); an empty one does
        // not.
        assertEquals(Arrays.asList("新闻", "图片", "发现", "我的"), names(launchWith("")));
    }

    /** Back once on the news tab only warns; back again within 2 s leaves the app. */
    @Test
    public void backTwiceExits() throws Exception {
        DrabeTroTabActivity tabs = AppTestSupport.launch(DrabeTroTabActivity.class);
        // Both presses come right after each other, well within the 2 s.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(AppTestSupport.shown(tabs, null).isFinishing());
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // the home finishes (on a device its host goes with it; Robolectric's Activity.finish doesn't pass it on)
        assertTrue(AppTestSupport.shown(tabs, null).isFinishing());
    }

    private static DrabeTroTabActivity launchWith(String types) throws Exception {
        JSONArray list = new JSONArray();
        // "".split(" ") would give one empty entry, so "" means no entries. Name and type are both
        // the type string, which is why tabs show "app:…".
        for (String type : types.isEmpty() ? new String[0] : types.split(" ")) list.put(new JSONObject().put("name", type).put("type", type));
        Home.setting("applist", list);
        return AppTestSupport.launch(DrabeTroTabActivity.class);
    }

    /** The names on the bottom tab bar. */
    private static List<String> names(DrabeTroTabActivity tabs) {
        // Texts of one character are left out, so only the tab names remain.
        return AppTestSupport.visibleTexts(tabs.findViewById(R.id.hometab_itemgroup)).stream()
                .filter(t -> t.length() > 1).collect(java.util.stream.Collectors.toList());
    }

    /** Launches with that app list ("" = the shipped one), clicks each bottom tab and checks the screen it shows. */
    private static void tabsHost(String types, Class<?>... screens) throws Exception {
        // "" keeps the shipped settings rather than storing an empty list, which gives other tabs.
        DrabeTroTabActivity tabs = types.isEmpty() ? AppTestSupport.launch(DrabeTroTabActivity.class) : launchWith(types);
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.hometab_itemgroup);
        for (int i = 0; i < screens.length; i++) {
            // Bar child i must be the tab that hosts screens[i].
            bar.getChildAt(i).performClick();
            AppTestSupport.settle(tabs.getWindow().getDecorView(), 1000);
            assertEquals(types + " tab " + i, screens[i], AppTestSupport.shown(tabs, null).getClass());
        }
    }
}
