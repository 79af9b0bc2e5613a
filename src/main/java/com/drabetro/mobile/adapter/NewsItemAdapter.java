/*
 * Feeds a list view with the articles of one channel, each row a title, a text body and an
 * optional picture. Both load methods fetch pages for channelId through the survey-or-vote call
 * and return them without touching the rows list. loadFirstPage always asks for page 1, and
 * loadNextPage uses a counter that starts at 2. getView picks a layout from the app's
 * image-position setting, hides the picture area when the path is empty, and always hides the
 * comment count. It also colours the title by whether ChannelDao has the article marked as read.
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
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ThemeIconUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class
        NewsItemAdapter extends BaseNewsAdapter {

    private class NewsItemViewHolder {
        RelativeLayout headerLayout;
        TextView title;
        TextView content;
        TextView commentCount;
        ImageView image;
        TextView commentMark;


    }

    private List<ListItem> items;
    DrabeTroApi apiService;

    Activity activity;

    /**
     * Starts at 2 because loadFirstPage always fetches page 1.
     */
    private int page = 2;
    /**
     * Channel sent with every page request.
     */
    int channelId;

    public NewsItemAdapter(Activity activity, List<ListItem> items, int id) {
        this.activity = activity;
        this.apiService = DrabeTro.getApiClient();
        this.items = items;
        channelId = id;
    }

    /**
     * Casts the stored item, so an entry that is not a NewsArticle throws ClassCastException here
     * and in getView.
     */
    public NewsArticle getItemAt(int position) {
        return (NewsArticle) items.get(position);
    }

    @Override
    public List<ListItem> loadFirstPage(ListItem lastListItem)
            throws ApiException {
        // Always page 1 of this adapter's channel, whatever the argument is.
        return apiService.getSurveyOrVoteList(activity, 1, "", channelId);
    }

    /**
     * Ignores the article and always hides the count view; getView calls it for every row.
     */
    public void hideCommentCount(NewsArticle item, TextView commentCount) {
        commentCount.setVisibility(View.GONE);
    }

    @Override
    public List<ListItem> loadNextPage(ListItem last) throws ApiException {
        List<ListItem> list = new ArrayList<ListItem>();
        // The counter moves on only after the request, so a thrown ApiException asks for the same
        // page on the next call.
        list = apiService.getSurveyOrVoteList(activity, page, "", channelId);
        page++;
        // A missing (refused) or empty page steps the counter back so it is fetched again later.
        if (AppUtils.isNull(list) || list.size() == 0) {
            page--;
        }
        return list;
    }

    /**
     * Sets the page the next loadNextPage call asks for; setPage(2) after a reload makes the
     * following call request page 2.
     */
    public void setPage(int page) {
        this.page = page;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsItemViewHolder viewholder;
        NewsArticle item = (NewsArticle) items.get(position);
        if (convertView == null) {
            viewholder = new NewsItemViewHolder();
            // The layout is chosen only when a row is inflated, so recycled rows keep their layout
            // and a changed setting reaches only newly inflated rows.
            if ("right".equals(AppUtils.getAppSettings(activity).getImagePosition())) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.centerlist, null);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.centerlist_left_imageview, null);
            }
            viewholder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.news_content_header_layout);
            viewholder.content = (TextView) convertView.findViewById(R.id.news_list_item_content);
            viewholder.title = (TextView) convertView.findViewById(R.id.news_list_item_title);
            viewholder.commentCount = (TextView) convertView.findViewById(R.id.news_list_item_gentie);
            viewholder.commentMark = (TextView) convertView.findViewById(R.id.gentie_mark);
            // The comment mark is hidden once, when the row is created, and nothing shown here
            // shows it again.
            viewholder.commentMark.setVisibility(View.GONE);
            viewholder.image = (ImageView) convertView.findViewById(R.id.news_content_header);
            convertView.setTag(viewholder);
        } else {
            viewholder = (NewsItemViewHolder) convertView.getTag();
        }
        // An empty path hides both the picture and its surrounding layout.
        if (AppUtils.isEmpty(item.getImagePath())) {
            viewholder.image.setVisibility(View.GONE);
            viewholder.headerLayout.setVisibility(View.GONE);
        } else {
            try {
                // Paths containing "http" go to the shared loader, and anything else is treated as
                // a local file.
                if (item.getImagePath().contains("http")) {
                    AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), viewholder.image, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
                } else {
                    File file = new File(item.getImagePath());
                    // If the file is missing, the image view keeps whatever it showed last.
                    if (file.exists()) {
                        Bitmap image = MediaFileUtil.decodeSampledBitmap(file);
                        viewholder.image.setImageBitmap(image);
                    }
                }
            } catch (Exception e) {
                // Any exception while loading hands the path to the loader, with the default
                // picture as placeholder.
                AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), viewholder.image, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
            }
            // Shown again explicitly, since a recycled row may have been hidden by an earlier
            // article with no picture.
            viewholder.image.setVisibility(View.VISIBLE);
            viewholder.headerLayout.setVisibility(View.VISIBLE);
            viewholder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        }


        hideCommentCount(item, viewholder.commentCount);
        viewholder.title.setText(item.getTitle());
        viewholder.content.setText(item.getContent());
        // Applies the shared text style to title and body on every bind, so recycled rows pick up
        // the current style.
        AppUtils.applyTextStyle(viewholder.title, viewholder.content);
        // The title colour depends on whether this content id is recorded as read.
        ThemeIconUtils.setTextColorBySelection(activity, ChannelDao.isContentRead(activity, item.getContentId()), viewholder.title);
        return convertView;
    }
}
