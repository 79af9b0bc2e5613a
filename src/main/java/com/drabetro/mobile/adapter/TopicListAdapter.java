/*
 * Gets pages of special topics from one of two API calls, chosen in fetch by whether classId is
 * empty. loadFirstPage asks for page 1, and loadNextPage asks for the counter, which moves on only
 * when a page returns rows. Rows are drawn from the caller's items list with the shared
 * centerlist_left_imageview layout. Its comment and summary parts are hidden, so only an optional
 * image and the title show.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ImageItem;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.util.AppUtils;

import java.util.List;

/**
 * Paged list of special topics: all topics when classId is empty, else those of one column.
 */
public class TopicListAdapter extends BaseNewsAdapter {
    private final Context context;
    private final Activity activity;
    private final List<ListItem> items;
    private final String classId;
    /**
     * The next page loadNextPage asks for; page 1 is fetched by loadFirstPage, and setPage resets
     * the counter.
     */
    private int page = 2;

    public TopicListAdapter(Context context, Activity activity, List<ListItem> items, String classId) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.classId = classId;
    }

    @Override
    public List<ListItem> loadFirstPage(ListItem item) throws ApiException {
        return fetch(1);
    }

    @Override
    public List<ListItem> loadNextPage(ListItem item) throws ApiException {
        List<ListItem> list = fetch(page);
        // Example: page 4 returns nothing, so the counter goes 4 to 5 and back to 4, and the next
        // call asks for page 4 again.
        page++;
        if (list == null || list.size() == 0) {
            page--;
        }
        return list;
    }

    private List<ListItem> fetch(int page) throws ApiException {
        // An empty classId selects the list of all topics. Otherwise classId must hold a decimal
        // integer, or Integer.parseInt throws NumberFormatException, which is not an ApiException.
        if (AppUtils.isEmpty(classId)) {
            return DrabeTro.getApiClient().getSpecialList(activity, page, "");
        }
        return DrabeTro.getApiClient().getSpecialListByClass(activity, page, "", Integer.parseInt(classId));
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.centerlist_left_imageview, null);
            // These parts are hidden only when the row is inflated; nothing below shows them
            // again, so recycled rows keep them hidden.
            convertView.findViewById(R.id.news_list_item_gentie).setVisibility(View.GONE);
            convertView.findViewById(R.id.gentie_mark).setVisibility(View.GONE);
            convertView.findViewById(R.id.news_list_item_content).setVisibility(View.GONE);
        }
        // Every item must be an ImageItem, or this cast throws ClassCastException.
        ImageItem item = (ImageItem) items.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.news_content_header);
        boolean hasImage = !AppUtils.isEmpty(item.getImagePath());
        // The image frame's visibility is set on every bind, so a recycled row that had an image
        // hides the frame when this item has none.
        convertView.findViewById(R.id.news_content_header_layout).setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage) {
            // FIT_XY stretches the image to the frame's size and ignores its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), image, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
        }
        ((TextView) convertView.findViewById(R.id.news_list_item_title)).setText(item.getTitle());
        return convertView;
    }
}
