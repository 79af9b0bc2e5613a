/*
 * Checks the news home's tools: the weather popup behind the "+" button, the weather screen and
 * its city picker, the favourites and scanner tools in the popup, and the keyword search.
 * Robolectric records activity starts without creating them, so next() takes the latest started
 * intent and open() builds and sets up that activity, letting each test walk from screen to
 * screen. The failure test turns the network off around its steps and restores it in finally
 * blocks. A city picked on the weather screen is kept for later popups, and Home.reset after every
 * test puts the settings back.
 */
package com.drabetro.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroChooseCity;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.model.DrabeTroItemBase;
import com.drabetro.mobile.model.FavoriteRecord;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The news home's tools: the weather popup and weather screen with the city picker, the popup's tools, search. */
@RunWith(RobolectricTestRunner.class)
public class WeatherToolsTest {

    @After
    public void settleDown() {
        // Puts back the settings changed here, such as the city kept after the picker.
        Home.reset();
    }

    /** "+" shows today's weather of the chosen city; it opens the weather screen, where another city is picked and kept. */
    @Test
    public void weatherPopupWeatherScreenAndCityChange() throws Exception {
        DrabeTroHome news = newsHome();
        View popup = openPopup(news);
        // The weather is loaded after the popup shows, hence the poll of up to 8000 ms.
        assertTrue(AppTestSupport.waitFor(() -> "北京".equals(text(popup, R.id.pop_weather_location)), 8000));
        assertEquals("晴", text(popup, R.id.pop_weather_state));
        popup.findViewById(R.id.pop_view_weather).performClick();
        // The popup's button starts the weather screen; open builds it from that intent.
        DrabeTroWeatherActivity weather = (DrabeTroWeatherActivity) open(next());
        assertTrue(AppTestSupport.waitFor(() -> "北京".equals(text(weather.getWindow().getDecorView(), R.id.weather_city)), 8000));
        weather.findViewById(R.id.send_btn).performClick();
        // The picker's intent is kept, as it is the request the result below answers.
        Intent pick = next();
        DrabeTroChooseCity picker = (DrabeTroChooseCity) open(pick);
        assertFalse(picker.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        ListView cities = (ListView) picker.findViewById(R.id.section_list_view);
        assertTrue(AppTestSupport.waitFor(() -> Home.withText(cities, "杭州") != null, 8000));
        int row = cities.getPositionForView(Home.withText(cities, "杭州"));
        // getChildAt needs the index among visible rows, so the first visible position is
        // subtracted from the row.
        cities.performItemClick(cities.getChildAt(row - cities.getFirstVisiblePosition()), row, 0);
        // Picking a city finishes the picker with a result.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the weather screen by hand, as if it
        // had been started for a result.
        shadowOf(weather).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(AppTestSupport.waitFor(() -> "杭州".equals(text(weather.getWindow().getDecorView(), R.id.weather_city)), 8000));
        assertEquals("多云", text(weather.getWindow().getDecorView(), R.id.weather_state));
        // A new news home's popup shows 杭州, so the picked city was kept.
        View again = openPopup(newsHome());
        assertTrue(AppTestSupport.waitFor(() -> "杭州".equals(text(again, R.id.pop_weather_location)), 8000));
    }

    /** No answer from the network: the popup says so; a tap on it loads again. */
    @Test
    public void weatherPopupRetriesAfterFailure() throws Exception {
        DrabeTroHome news = newsHome();
        AppTestSupport.serverUnreachable(true);   // the network down: every connection goes nowhere
        // Declared before the try so the popup stays usable after the finally; it is assigned
        // once, so the lambdas can capture it.
        View popup;
        try {
            popup = openPopup(news);
            // Waits up to 15000 ms, longer than the success paths, for the failure text.
            assertTrue(AppTestSupport.waitFor(() -> "加载失败，点击重试".equals(text(popup, R.id.add_load_text)), 15000));
            assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // The network is restored even when an assertion above fails, so later steps and tests
            // have it back.
            AppTestSupport.serverUnreachable(false);
        }
        // A tap on this view loads the weather again, now with the network back.
        popup.findViewById(R.id.news_content_BigImageView).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "北京".equals(text(popup, R.id.pop_weather_location)), 8000));
        popup.findViewById(R.id.pop_view_weather).performClick();   // the city picker without an answer: it stops and says so
        DrabeTroWeatherActivity weather = (DrabeTroWeatherActivity) open(next());
        assertTrue(AppTestSupport.waitFor(() -> "北京".equals(text(weather.getWindow().getDecorView(), R.id.weather_city)), 8000));
        AppTestSupport.serverUnreachable(true);
        try {
            // Clears the earlier failure toast so the wait below sees only one raised by the
            // picker.
            ShadowToast.reset();
            weather.findViewById(R.id.send_btn).performClick();
            DrabeTroChooseCity picker = (DrabeTroChooseCity) open(next());
            assertTrue(AppTestSupport.waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
            // On failure the picker hides its progress bar.
            assertEquals(View.GONE, picker.findViewById(R.id.loading_progressBar).getVisibility());
        } finally {
            AppTestSupport.serverUnreachable(false);
        }
    }

    /** The popup's tools: 收藏 lists the favourites, 二维码 opens the scanner. */
    @Test
    public void popupToolsFavouritesAndScanner() throws Exception {
        DrabeTroHome news = newsHome();
        ListView list = Home.list((android.support.v4.view.ViewPager) news.findViewById(R.id.newViewPager), 0);
        // The first adapter item comes after the header views.
        DrabeTroItemBase item = (DrabeTroItemBase) list.getItemAtPosition(list.getHeaderViewsCount());
        FavDBHelper favourites = new FavDBHelper(news);   // what a detail screen's favourite button stores
        // The favourite is written straight to the database before the popup opens, so the
        // favourites screen has it to list.
        favourites.insert(new FavoriteRecord(item));
        favourites.close();
        View popup = openPopup(news);
        AppTestSupport.settle(popup, 1000);
        ((View) Home.withText(popup, "收藏").getParent()).findViewById(R.id.ivAppIcon_laytou).performClick();
        Activity favs = open(next());
        assertEquals(DrabeTroFavNews.class, favs.getClass());
        AppTestSupport.settle(favs.getWindow().getDecorView(), 1000);
        assertTrue(AppTestSupport.visibleTexts(favs.getWindow().getDecorView()).contains(item.getTitle()));
        // The popup is opened again for the second tool, the scanner.
        View popup2 = openPopup(news);
        AppTestSupport.settle(popup2, 1000);
        ((View) Home.withText(popup2, "二维码").getParent()).findViewById(R.id.ivAppIcon_laytou).performClick();
        Activity scanner = open(next());
        assertEquals(CaptureActivity.class, scanner.getClass());
        assertTrue(AppTestSupport.visibleTexts(scanner.getWindow().getDecorView()).contains("将二维码放入框内，即可自动扫描"));
    }

    /** The search button opens the search; a keyword lists the matching news, a row opens it; no keyword, no search. */
    @Test
    public void searchNewsByKeyword() throws Exception {
        // On the news home this button opens the search screen.
        newsHome().findViewById(R.id.cancel_btn).performClick();
        DrabeTroSearchNews search = (DrabeTroSearchNews) open(next());
        // The list with the results is the refreshable view inside the pull-to-refresh wrapper.
        ListView list = (ListView) ((com.drabetro.mobile.view.refresh.PullToRefreshListView) search.findViewById(R.id.search_list)).getRefreshableView();
        // With no keyword the search is not run, only a toast asks for one.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_edit)).setText("图书馆");
        search.findViewById(R.id.search_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> Home.titles(list).size() > 0, 8000));
        // Every listed title contains the keyword.
        for (String title : Home.titles(list)) assertTrue(title, title.contains("图书馆"));
        assertTrue(Home.titles(list).contains("青禾市新建三座社区图书馆开放"));
        int row = Home.titles(list).indexOf("青禾市新建三座社区图书馆开放");
        AppTestSupport.settle(list, 500);
        // The title's index is used as the child index, so the row must be on screen with nothing
        // above it.
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent detail = next();
        assertEquals(DrabeTroArticaleDetail.class.getName(), detail.getComponent().getClassName());
        // The search result opens the article detail with its content id, 101.
        assertEquals(101, detail.getIntExtra("contentid", 0));
    }

    private static View openPopup(DrabeTroHome news) {
        // The "+" button opens the weather popup, which Home.popup then finds.
        news.findViewById(R.id.send_btn).performClick();
        return Home.popup(news);
    }

    private static String text(View root, int id) {
        // Text of the TextView with that id under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        // The latest activity start the application recorded.
        return shadowOf((Application) Home.app()).getNextStartedActivity();
    }

    private static Activity open(Intent intent) throws Exception {
        // Builds the activity named by the intent, passing the intent, and runs it through create,
        // start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static DrabeTroHome newsHome() {
        // The home shown on the news tab of a new tab host.
        return (DrabeTroHome) AppTestSupport.shown(Home.newsTabs(), null);
    }
}
