/*
 * Shows picture groups in a pull-to-refresh list whose rows come from a static list shared with
 * the picture reader. Opening the screen runs a pull-down refresh, which loads page 1 on a
 * background task and replaces the list. Scrolling to the end loads the page after the last
 * non-empty one and appends it. Each load, whether it succeeds or fails, ends both refresh
 * indicators and sets whether more pages remain. A tap starts the group picture reader with the
 * row position and its item.
 */
package com.drabetro.mobile.picture.pull;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.activity.DrabeTroGroupPicsNewsDetail;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.DrabeTroListItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

/**
 * Pulled list of picture groups: pull down reloads page 1, scrolling to the end appends the next
 * page. A tap opens the picture reader at that position of the shared list (getItemList), which
 * it then steps through.
 */
public class PullToRefreshSampleActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this activity, and every instance writes to the same list that
     * getItemList hands out. It is changed only in onPostExecute, on the main thread.
     */
    private static LinkedList<DrabeTroListItem> itemList = new LinkedList<DrabeTroListItem>();
    private Activity activity;
    private PullToRefreshListView refreshList;
    private final GroupAdapter adapter = new GroupAdapter();
    /**
     * The number of the last page that returned any items; a scroll load asks for page + 1.
     */
    private int page = 1;

    /** The groups shown, in list order; the picture reader indexes into it. */
    public static LinkedList<DrabeTroListItem> getItemList() {
        return itemList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_pull;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        String titleName = getIntent().getStringExtra("titleName");
        ((TextView) findViewById(R.id.title_tv)).setText(AppUtils.isEmpty(titleName) ? getString(R.string.newsPics) : titleName);
        TextView backButton = (TextView) findViewById(R.id.cancel_btn);
        ThemeIconUtils.setIconText(activity, backButton, R.string.txicon_goback_btn);
        backButton.setOnClickListener(this);
        refreshList = (PullToRefreshListView) findViewById(R.id.picture_list);
        // Pulling up is turned off; more pages load by scrolling to the end instead.
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        ListView listView = refreshList.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps past the last item, so itemList.get(position) stays in range.
                if (position >= itemList.size()) {
                    return;
                }
                Intent intent = new Intent(activity, DrabeTroGroupPicsNewsDetail.class);
                // The row position, not a content id, travels under the "contentid" key.
                intent.putExtra("contentid", position);
                intent.putExtra("mDrabeTroItemBase", itemList.get(position));
                startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);
            }
        });
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Always page 1, which clears the list once the load succeeds.
                new PageLoader(1).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last non-empty one. With pages 1–3 loaded it asks
                // for 4. A failed or empty load leaves page at 3, so the next scroll asks for 4
                // again.
                new PageLoader(page + 1).execute();
            }
        });
        // Starts a pull-down refresh on open, so the first page comes through the same listener
        // and loader as a manual pull.
        refreshList.doPullRefreshing(true, 300);
    }

    /** The rows: a wide picture with the group title. */
    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and only missing convert views are inflated. Image and title are
            // set on every call, so a reused row shows the current item.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_picture_item, parent, false);
            }
            DrabeTroListItem item = itemList.get(position);
            AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(),
                    (ImageView) convertView.findViewById(R.id.adapter_picture_image), AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
            ((TextView) convertView.findViewById(R.id.adapter_picture_title)).setText(item.getTitle());
            return convertView;
        }
    }

    private class PageLoader extends AsyncTask<Void, Void, List<DrabeTroListItem>> {
        private final int pageNo;

        PageLoader(int pageNo) {
            this.pageNo = pageNo;
        }

        @Override
        protected List<DrabeTroListItem> doInBackground(Void... params) {
            // Returns null when offline, so onPostExecute shows the same toast as for an API
            // failure.
            if (!AppUtils.isNetworkAvailable(activity)) {
                return null;
            }
            try {
                // Runs on a background thread; the shared list is only touched afterwards, in
                // onPostExecute on the main thread.
                return DrabeTro.getApiClient().getPictureList(activity, pageNo, "");
            } catch (ApiException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<DrabeTroListItem> result) {
            if (result == null) {
                AppUtils.showToast(activity, getString(R.string.net_isnot_response));
            } else {
                // A page-1 result replaces the list and later pages append. A failed page 1
                // returns null, so the old rows are kept.
                if (pageNo == 1) {
                    itemList.clear();
                }
                itemList.addAll(result);
                // An empty page leaves page unchanged, so the next scroll asks for the same page
                // number again.
                if (result.size() > 0) {
                    page = pageNo;
                }
                adapter.notifyDataSetChanged();
            }
            // Both indicators are ended on every result because the task doesn't record whether a
            // pull-down or a scroll started it.
            refreshList.onPullDownRefreshComplete();
            refreshList.onPullUpRefreshComplete();
            // A null or empty result marks the list as having no more data. A later non-empty
            // result, such as a successful pull-down, sets it back.
            refreshList.setHasMoreData(result != null && result.size() > 0);
            refreshList.setLastUpdatedLabel(DateUtil.formatTime(System.currentTimeMillis()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            // The title bar's back button closes the screen the same way the hardware back key
            // does.
            ShareNavUtils.closeWithSlideOut(activity);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShareNavUtils.closeWithSlideOut(activity);
            // Returning true stops the default back handling from also finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
