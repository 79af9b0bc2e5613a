/*
 * Pages a category's video list into a feed. loadFirstPage asks the API for page 1, and
 * loadNextPage walks a counter upward from page 2. getView draws each entry in a reusable
 * NewsItemStyleVedio row, with the image side read from app settings. Each row is coloured by
 * whether its content has been read, and a tap opens a detail screen chosen by content type, then
 * gives the row the read colour.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.DrabeTroApi;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.model.NewsItem;
import com.drabetro.mobile.cmsview.second.NewsItemStyleVedio;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsVideoAdapter extends BaseNewsAdapter {
    /**
     * Entries are cast on read: getView needs each one to be a NewsItem, and getFeedItem and
     * getItem need a NewsArticle.
     */
    private List<ListItem> items;
    /**
     * The next page loadNextPage will request; page 1 belongs to loadFirstPage, hence the start at
     * 2.
     */
    private int page = 2;
    DrabeTroApi apiClient;
    Activity activity;

    String title;
    boolean leftLayout = true;

    public NewsArticle getFeedItem(int position) {
        return (NewsArticle) items.get(position);
    }

    /**
     * categoryId is the category whose videos the pages hold.
     */
    public NewsVideoAdapter(Activity activity, List<ListItem> items,int categoryId,String channelName,String title) {
        this.items = items;
        this.title = title;
        this.activity = activity;
        apiClient = DrabeTro.getApiClient();
        this.categoryId = categoryId;
        this.channelName = channelName;
        initLayoutDirection();
    }
    int categoryId;
    @Override
    public List<ListItem> loadFirstPage(ListItem item) throws ApiException {
        // Always requests page 1 of this category with an empty string argument and leaves the
        // page counter untouched.
        return apiClient.getVideoList(activity, 1, "", categoryId);
    }

    /**
     * Only the exact value "right" puts the image on the right; any other setting, including none,
     * leaves leftLayout true. It is read in the constructor, so a later settings change needs
     * another call before rows bind differently.
     */
    public void initLayoutDirection()
    {
        if ("right".equals(AppUtils.getAppSettings(activity).getImagePosition())) {
            leftLayout = false;
        } else {
            leftLayout = true;
        }
    }
    String channelName;
    @Override
    public List<ListItem> loadNextPage(ListItem item) throws ApiException {
        List<ListItem> news = new ArrayList<ListItem>();
        // page moves on only after the request, so successive calls request 2, 3, 4 and so on,
        // and a request that throws asks for the same page on the next call.
        news = apiClient.getVideoList(activity,page,"",categoryId);
        page++;
        // A null or empty page steps the counter back. For example, if page 3 comes back empty,
        // page goes 3 to 4 and back to 3, so the next call asks for 3 again.
        if (AppUtils.isNull(news) || news.size() == 0) {
            page--;
        }
        return news;
    }

    /**
     * Sets the page the next loadNextPage call requests; for example, setPage(2) makes the next
     * call ask for page 2.
     */
    public void setPage(int i) {
        page = i;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFeedItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final NewsItem item = (NewsItem) items.get(position);

        // A convertView of any other type is not reused; a new row view is created instead.
        NewsItemStyleVedio itemView = null;
        if(convertView instanceof NewsItemStyleVedio)
        {
            itemView = (NewsItemStyleVedio)convertView;
        }
        else
        {
            itemView = new NewsItemStyleVedio(activity);
        }

        // Every row is rebound in full, and leftLayout is the only flag that varies between calls.
        itemView.bindData(item, true, true, leftLayout, true,false);

        final TextView textView = itemView.getTextView();

        // The title colour follows the read flag ChannelDao holds for this content id, so a
        // recycled row does not keep another item's colour.
        ThemeIconUtils.setTextColorBySelection(activity, ChannelDao.isContentRead(activity, item.getContentId()),textView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("contentid", item.getContentId());
                intent.putExtra("mDrabeTroItemBase", item);
                // Content type 1 opens without a network check. Every other type needs an
                // available network and otherwise only shows a toast.
                if (item.getContentType() == 1) {
                    ShareNavUtils.openDetailByType(activity, intent, item.getContentType());
                    ShareNavUtils.applyTransition(activity, 0);
                }
                else{
                    if (AppUtils.isNetworkAvailable(activity)) {
                        ShareNavUtils.openDetailByType(activity, intent, item.getContentType());
                        ShareNavUtils.applyTransition(activity, 0);
                    } else {
                        AppUtils.showToast(activity, "网络不给力，请稍后重试");
                    }
                }
                // The read colour is applied after any tap, including one that only showed the
                // no-network toast.
                ThemeIconUtils.setTextColorBySelection(activity,true,textView);
            }
        });
        return  itemView;
    }
}
