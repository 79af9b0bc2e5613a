/*
 * Searches news by keyword and pages through the results. search() validates the keyword and calls
 * load(1). Pull-down reloads page 1 and scroll-to-end loads page + 1, each through load, which
 * fetches from the API client on a new thread. The thread stores the page in result and
 * resultPage, then signals the handler with what 1. It sends 2 when the call throws, and load
 * sends 4 without starting a thread when there is no network. The handler runs on the UI thread:
 * it clears items only for page 1, appends the new rows and advances page.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.NewsItemAdapter;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * News search: the articles whose title holds the keyword, a page at a time (pull down reloads,
 * scrolling to the end loads the next page); a tap opens the article's detail by its type.
 */
public class DrabeTroSearchNews extends DrabeTroAbscractActivity implements View.OnClickListener {
    private Activity activity;
    private EditText keywordEdit;
    private PullToRefreshListView refreshList;
    private ProgressBar loadingBar;
    private TextView emptyText;
    private final List<ListItem> items = new ArrayList<ListItem>();
    private NewsItemAdapter adapter;
    /**
     * Changes only in search(), so editing the text box alone does not change what pull-down or
     * pull-up load. While it is empty, pull-down does nothing.
     */
    private String keyword = "";
    /**
     * The last page the handler accepted. Pull-up asks for page + 1, so after a failed load the
     * same page is requested again.
     */
    private int page = 1;
    // the page that the worker thread returned, with its page number
    private List<ListItem> result;
    /**
     * Set by the worker right after result and read with it in the handler; each load overwrites
     * both.
     */
    private int resultPage;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the loading bar and both refresh states, so a failure or
            // no-network result also stops the indicators.
            loadingBar.setVisibility(View.GONE);
            refreshList.onPullDownRefreshComplete();
            refreshList.onPullUpRefreshComplete();
            switch (msg.what) {
            case 1: // a page arrived
                // Page 1 replaces the list, as for a new search or a pull-down, and later pages
                // append. For example, page 3 arriving with 10 items adds them after the 20
                // already shown and sets page to 3.
                if (resultPage == 1) {
                    items.clear();
                }
                items.addAll(result);
                page = resultPage;
                adapter.notifyDataSetChanged();
                // An empty page marks the end of the data. It is marked as having data again only
                // by a later load that returns items.
                refreshList.setHasMoreData(result.size() > 0);
                emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 2: // request failed
                AppUtils.showToast(activity, getString(R.string.dataisfail));
                break;
            case 4: // no network
                AppUtils.showToast(activity, getString(R.string.net_isnot_response));
                break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_news;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        TextView backButton = (TextView) findViewById(R.id.cancel_btn);
        ThemeIconUtils.setIconText(activity, backButton, R.string.txicon_goback_btn);
        backButton.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        keywordEdit = (EditText) findViewById(R.id.search_edit);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        emptyText = (TextView) findViewById(R.id.search_empty);
        refreshList = (PullToRefreshListView) findViewById(R.id.search_list);
        // Only scroll-to-end loads more. hasMoreData starts false, so no scroll load can start
        // before the first search.
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        refreshList.setHasMoreData(false);
        ListView listView = refreshList.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        adapter = new NewsItemAdapter(activity, items, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past items.size() are not articles and are ignored.
                if (position >= items.size()) {
                    return;
                }
                // The cast relies on every item that getContentList returns being a NewsArticle.
                NewsArticle item = (NewsArticle) items.get(position);
                Intent intent = new Intent();
                intent.putExtra("contentid", item.getContentId());
                intent.putExtra("mDrabeTroItemBase", item);
                ShareNavUtils.openDetailByType(activity, intent, item.getContentType());
                ShareNavUtils.applyTransition(activity, 0);
            }
        });
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no keyword yet, the pull indicator is ended at once rather than left
                // spinning.
                if (AppUtils.isEmpty(keyword)) {
                    refreshList.onPullDownRefreshComplete();
                } else {
                    load(1);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(page + 1);
            }
        });
    }

    private void search() {
        // Trimming turns a keyword of only spaces into an empty one, which is then rejected.
        keyword = keywordEdit.getText().toString().trim();
        if (AppUtils.isEmpty(keyword)) {
            keywordEdit.requestFocus();
            AppUtils.showToast(activity, getString(R.string.search_hint));
            return;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
        emptyText.setVisibility(View.GONE);
        // The loading bar is shown only here; pull-down and pull-up rely on the list's own
        // indicators, and the handler hides the bar for every outcome.
        loadingBar.setVisibility(View.VISIBLE);
        load(1);
    }

    private void load(final int pageNo) {
        // Checked before any thread starts, so with no network the handler gets 4 and page stays
        // as it was.
        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.sendMessage(handler, 4);
            return;
        }
        // Copied into a local so the request uses the keyword as it was when the load began, even
        // if a new search follows.
        final String word = keyword;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any exception, runtime ones included, is reported to the handler as what 2.
                    result = DrabeTro.getApiClient().getContentList(activity, 0, pageNo, word, "");
                    // Stored before the message is posted, so the handler always sees the page
                    // number together with its rows.
                    resultPage = pageNo;
                    AppUtils.sendMessage(handler, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 2);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_btn:
            ShareNavUtils.closeWithSlideOut(activity);
            break;
        case R.id.search_btn:
            search();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShareNavUtils.closeWithSlideOut(activity);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        super.onDestroy();
    }
}
