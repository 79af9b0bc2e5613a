/*
 * Shows one special topic as a header (image and subtitle) above an expandable list of article
 * groups. onCreate builds the views and then starts a background thread that reads the intent
 * extras and records the content id in a deal database. That thread then loads the topic either
 * from the offline database, by parsing stored JSON, or, when the network is available, through
 * TopicLoadThread calling the API client. Both loaders store the result in topicDetail and post
 * codes to the handler: 1 fills the header and group lists and then posts 0, which binds the
 * adapter, while 2 and 4 show toasts. The share button, the cancel button and the back key act on
 * the loaded topic or close the screen.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.SpecialTopicAdapter;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.model.OfflineArticle;
import com.drabetro.mobile.model.TopicGroup;
import com.drabetro.mobile.model.SpecialTopic;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroSpTopicDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * Comes from the "contentid" extra; 0 means no id was given, and the share button refuses to
     * work while it stays 0.
     */
    int contentId = 0;
    private ExpandableListView listView;
    private SpecialTopicAdapter adapter;
    private ImageView headerImage;
    private TextView titleView, bigTitleView;
    private SpecialTopic topicDetail;
    List<TopicGroup> topicGroups = new ArrayList<TopicGroup>();
    /**
     * Set from the "offlilne" extra; when true, the topic is read from the offline database
     * instead of the API.
     */
    boolean offline = false;

    /**
     * Parallel lists: index i of groupTitles names the group whose articles sit at index i of
     * groupItems. Handler message 1 fills both together and message 0 hands them to the adapter.
     */
    private ArrayList<String> groupTitles = new ArrayList<String>();
    private ArrayList<ArrayList<NewsArticle>> groupItems = new ArrayList<ArrayList<NewsArticle>>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_topics_detail;
    }

    /**
     * If topicDetail is still null, for example when tapped before loading finishes, the getter
     * calls throw inside the try and shareText keeps its single-space value.
     */
    @Override
    public void onClick(View v) {
        String shareText = " ";
        try {
            shareText = topicDetail.getTitle() + "###" + topicDetail.getUrl() + "###" + topicDetail.getSubTitle();
            shareText = topicDetail.getSubTitle();
        } catch (Exception e) {
        }
        switch (v.getId()) {
            // Closing calls finish and then the transition helper with mode 1, the same pair the
            // back key uses.
            case R.id.cancel_btn:
                DrabeTroSpTopicDetail.this.finish();
                ShareNavUtils.applyTransition(activity, 1);
                break;

            case R.id.send_btn:
                // Sharing needs a nonzero id and a loaded topic with a non-empty URL; otherwise a
                // toast says the function can't be used and nothing is shared.
                if (contentId == 0 || AppUtils.isNull(topicDetail) || AppUtils.isEmpty(topicDetail.getUrl())) {
                    AppUtils.showToast(activity, R.string.FuntionCantBeUsed);
                    return;
                }
                AppUtils.showShare(activity, false, null, shareText, topicDetail.getUrl(), topicDetail.getDescription(), topicDetail.getTitle());
                break;
            default:
                break;
        }
    }

    /**
     * Created on the thread running onCreate, so its messages are handled there and all view
     * updates happen here. The codes are: 0 binds the list, 1 fills the header and groups, 2
     * reports missing or empty data, 4 reports no network.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each message 0 builds a new adapter over the same groupTitles and groupItems
                    // lists, so it shows whatever message 1 appended.
                    adapter = new SpecialTopicAdapter(activity, groupTitles, groupItems);
                    listView.setAdapter(adapter);

                    // Expand every group so that all items are shown.
                    int count = groupTitles.size();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            listView.expandGroup(i);
                        }
                    }

                    // Consuming group clicks keeps the groups expanded above open, so tapping a
                    // group header never collapses it.
                    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            //return  true；表示 expandableListView 将永远不会展开
                            //return  false ；表示 expandableListView 是否展开与内置行为相同。
                            v.setEnabled(false);

                            return true;
                        }
                    });
                    adapter.notifyDataSetChanged();
                    break;
                // Posted only after a loader has found a topic with a non-empty group list.
                case 1:
                    //头部
                    if (!AppUtils.isEmpty(topicDetail.getTitle())) {
                        titleView.setText(topicDetail.getTitle());
                    }
                    //图片
                    if (AppUtils.isEmpty(topicDetail.getImageUrl())) {
                        // Without an image the subtitle view is hidden as well, because it belongs
                        // to the same header.
                        headerImage.setVisibility(View.GONE);
                        bigTitleView.setVisibility(View.GONE);
                    } else {
                        headerImage.setVisibility(View.VISIBLE);
                        if (!AppUtils.isEmpty(topicDetail.getSubTitle())) {
                            bigTitleView.setVisibility(View.VISIBLE);
                            bigTitleView.setText(topicDetail.getSubTitle());
                        } else {
                            bigTitleView.setVisibility(View.GONE);
                        }
                        AppUtils.displayImage(AppUtils.getImageLoader(), topicDetail.getImageUrl(), headerImage, AppUtils.getPlaceholder(R.drawable.slide_default));
                    }

                    //合并专题列表
                    List<TopicGroup> topicGroups = topicDetail.getTopicGroups();
                    int topListSize = topicGroups.size();
                    for (int i = 0; i < topListSize; i++) {
                        groupTitles.add(topicGroups.get(i).getGroupTitle());
                        groupItems.add(topicGroups.get(i).getGroupItems());
                    }
                    if (groupTitles.size() > 0 && groupItems.size() > 0) {
                        // Binding is posted as message 0 to this same handler, so the adapter is
                        // built in a later pass of the message loop.
                        AppUtils.sendMessage(handler, 0);
                    } else {
                        AppUtils.sendMessage(handler, 2);
                    }
                    break;
                // Reached when contentId is 0, when the topic is null, or when it has no groups.
                case 2: //NUll
                    AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));
                    break;
                case 4:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes ahead of
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        ActivityRegistry.register(this);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);

        layout.setActivity(activity);
        titleView = (TextView) findViewById(R.id.title_tv);
        TextView send_btn = (TextView) findViewById(R.id.send_btn);
        TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        ThemeIconUtils.setIconText(activity, send_btn, R.string.txicon_share_btn);
        send_btn.setOnClickListener(this);
        ThemeIconUtils.setIconText(activity, cancel_btn, R.string.txicon_goback_btn);
        cancel_btn.setOnClickListener(this);
        send_btn.setOnClickListener(this);
        listView = (ExpandableListView) findViewById(R.id.expandableListView);
        // The header is inflated without a parent and added with addHeaderView here, before
        // handler message 0 calls setAdapter, so it scrolls with the list.
        View header = LayoutInflater.from(activity).inflate(R.layout.special_single_image, null);
        headerImage = (ImageView) header.findViewById(R.id.special_detail_header_image);
        headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        headerImage.setVisibility(View.GONE);
        listView.setGroupIndicator(null);
        bigTitleView = (TextView) header.findViewById(R.id.item_news_big_title);
        // The header image is sized to DrabeTro.screenWidth wide and half that high, e.g. 720
        // gives 720 by 360.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DrabeTro.screenWidth , DrabeTro.screenWidth / 2);
        headerImage.setLayoutParams(params);
        listView.addHeaderView(header);
        // Database and network work runs off the main thread; results reach the views only through
        // handler messages.
        new Thread(new Runnable() {
            public void run() {
                // A missing extra leaves contentId at 0.
                if (getIntent().getIntExtra("contentid", 0) != 0) {
                    contentId = getIntent().getIntExtra("contentid", 0);
                }
                if (contentId != 0) {
                    // Records the id with status 0 and type 1; the exists check keeps a second row
                    // from being inserted when the topic is opened again.
                    NewsDealRecord record = new NewsDealRecord();
                    record.setContentId(contentId);
                    record.setStatus(0);
                    record.setType(1);
                    NewsDealDBHelper dbHelper = new NewsDealDBHelper(
                            activity);
                    if (!dbHelper.exists(contentId)) {
                        dbHelper.insert(record);
                    }
                    dbHelper.close();
                }else{
                    AppUtils.sendMessage(handler,2);
                }
                // The caller must put the extra under this exact key spelling.
                if (getIntent().getBooleanExtra("offlilne", false)) {
                    offline = getIntent().getBooleanExtra("offlilne", false);
                }
                if (offline) {
                    OfflineDBHelper dbHelper = new OfflineDBHelper(activity);
                    OfflineArticle article = dbHelper.getArticle(contentId);
                    dbHelper.close();
                    // The stored content is read as text and parsed as JSON; only a true "state"
                    // builds the topic from "data" together with the article, and a false state
                    // posts no message. JSON and data errors are only printed, so the list stays
                    // empty.
                    try {
                        String content = AppUtils.readText(article.getContent());
                        JSONObject json = new JSONObject(content);
                        boolean status = json
                                .getBoolean("state");
                        if (status) {
                            topicDetail = new SpecialTopic((json
                                    .getJSONObject("data")), article);
                            if (AppUtils.isNull(topicDetail)) {
                                AppUtils.sendMessage(handler, 2);
                            } else {
                                List<TopicGroup> topicGroups = topicDetail.getTopicGroups();
                                if (!AppUtils.isNull(topicGroups) && topicGroups.size() > 0) {
                                    AppUtils.sendMessage(handler, 1);
                                } else {
                                    AppUtils.sendMessage(handler, 2);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (DataException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // Loading is handed to a second thread along with the id read above.
                        new TopicLoadThread(contentId).start();
                    } else {
                        AppUtils.sendMessage(handler, 4);
                    }
                }
            }
        }).start();
    }
    /**
     * Fetches the topic for one id from the API client and posts the same codes as the offline
     * branch: 1 when groups exist, 2 when the topic or its groups are missing or empty. Any
     * exception is printed and no message is sent.
     */
    public class TopicLoadThread extends Thread {
        /**
         * Shadows the activity's contentId; it holds the value passed in at construction.
         */
        int contentId;

        public TopicLoadThread(int contentId) {
            this.contentId = contentId;
        }

        @Override
        public void run() {

            try {
                // Writes the activity's topicDetail field, which handler message 1 and the share
                // button read later.
                topicDetail = DrabeTro.getApiClient().getSpecialContent(contentId);
                if (AppUtils.isNull(topicDetail)) {
                    AppUtils.sendMessage(handler, 2);
                } else {
                    List<TopicGroup> topicGroups = topicDetail.getTopicGroups();
                    if (!AppUtils.isNull(topicGroups) && topicGroups.size() > 0) {
                        AppUtils.sendMessage(handler, 1);
                    } else {
                        AppUtils.sendMessage(handler, 2);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        ActivityRegistry.unregister(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the cancel button and returns true, so the default back handling
        // is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            ShareNavUtils.applyTransition(activity, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics pairs onPause here with onResume below to time each session on this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }
}
