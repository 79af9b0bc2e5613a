/*
 * Feeds a list of live entries. loadFirstPage fetches page 1 from the live-list API, and
 * loadNextPage walks a page counter from 2. getView renders each LiveItem as a row with title,
 * summary and an optional picture. Rows are inflated in one of two layouts chosen by the
 * image-position setting and reuse a NewsViewHolder kept in the view tag. A picture path
 * containing "http" is loaded through the image loader; any other path is decoded from a local
 * file.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.DrabeTroApi;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.LiveItem;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ThemeIconUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCenterAdapter extends BaseNewsAdapter {
    /**
     * Entries must be LiveItem instances, because getView and getLiveItem both cast them.
     */
    private List<ListItem> items;
    /**
     * The next page for loadNextPage; page 1 belongs to loadFirstPage.
     */
    private int page = 2;
    DrabeTroApi apiClient;
    Activity activity;


    public LiveItem getLiveItem(int position) {
        return (LiveItem) items.get(position);
    }

    public VideoCenterAdapter(Activity activity, List<ListItem> items) {
        this.activity = activity;
        this.items = items;
        apiClient = DrabeTro.getApiClient();
    }

    @Override
    public List<ListItem> loadFirstPage(ListItem item) throws ApiException {
        // Fixed to page 1 and independent of the counter, so a reload does not reset page; setPage
        // is how the counter is moved.
        return apiClient.getLiveList(activity, 1, "");
    }

    @Override
    public List<ListItem> loadNextPage(ListItem item) throws ApiException {
        List<ListItem> news = new ArrayList<ListItem>();
        // page moves on only after the request, so calls request 2, 3 and so on, and a request
        // that throws asks for the same page on the next call.
        news = apiClient.getLiveList(activity,page,"");
        page++;
        // A null (refused) or empty result steps the counter back so the same page is retried.
        if (AppUtils.isNull(news) || news.size() == 0) {
            page--;
        }
        return news;
    }

    /**
     * Repositions the counter; for example, setPage(2) after a reload makes paging continue from
     * the page after the first.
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
        return getLiveItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LiveItem item = (LiveItem) items.get(position);
        NewsViewHolder holder;
        View rowView = null;
        if (convertView == null) {
            holder = new NewsViewHolder();
            // The layout is chosen only when a row is inflated: "right" gives video_centerlist,
            // and any other value gives video_centerlist_imageview. Recycled rows keep the layout
            // they were created with, so a settings change shows only on newly inflated rows.
            if ("right".equals
                    (AppUtils.getAppSettings(activity).getImagePosition())) {
                rowView = LayoutInflater.from(activity).inflate(R.layout.video_centerlist, null);
            } else {
                rowView = LayoutInflater.from(activity).inflate(R.layout.video_centerlist_imageview, null);
            }
            holder.headerLayout = (RelativeLayout) rowView.findViewById(R.id.news_content_header_layout);
            holder.content = (TextView) rowView.findViewById(R.id.news_list_item_content);
            holder.title = (TextView) rowView.findViewById(R.id.news_list_item_title);
            holder.commentCount = (TextView) rowView.findViewById(R.id.news_list_item_gentie);
            holder.playTime = (TextView) rowView.findViewById(R.id.playtime_tv);
            holder.playTimeLayout = (RelativeLayout) rowView.findViewById(R.id.playtime_tv_layout);
            holder.image = (ImageView) rowView.findViewById(R.id.news_content_header);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (NewsViewHolder) convertView.getTag();
        }

        // An empty path hides both the picture and its header. Otherwise both are made visible
        // again, which a recycled row that was hidden earlier needs.
        if (AppUtils.isEmpty(item.getImagePath())) {
            holder.image.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            try {
                // Paths containing "http" go to the image loader, with weibo_default_pic as the
                // placeholder. Other paths are treated as local files and decoded by MediaFileUtil
                // only when the file exists.
                if (item.getImagePath().contains("http")) {
                    AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), holder.image, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
                } else {
                    final File file = new File(item.getImagePath());
                    if (file.exists()) {
                        Bitmap bitmap = MediaFileUtil.decodeSampledBitmap(file);
                        holder.image.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                // If opening or decoding the local file throws, the path is handed to the image
                // loader instead, as in the web case.
                AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), holder.image, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
            }
        }
        // Play time and comment count are hidden on every bind, whatever the item.
        holder.playTime.setVisibility(View.GONE);
        holder.playTimeLayout.setVisibility(View.GONE);
        holder.commentCount.setVisibility(View.GONE);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getSummary());
        // Text styling is applied to title and content on each bind, so recycled rows are restyled
        // too.
        AppUtils.applyTextStyle(holder.title, holder.content);
        // The title colour reflects whether ChannelDao has this content id marked as read.
        ThemeIconUtils.setTextColorBySelection(activity, ChannelDao.isContentRead(activity, item.getContentId()),holder.title);
        return rowView;
    }

    /**
     * Cached child views of one row, stored as its tag when the row is inflated.
     */
    private class NewsViewHolder {
        TextView title, content, commentCount ,playTime;
        ImageView image;
        RelativeLayout playTimeLayout,headerLayout;
    }

}
