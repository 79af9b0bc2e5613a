/*
 * Loads pages of picture groups for one class through the shared API client and draws rows from
 * the caller's list with the adapter_picture_item layout. The load methods only return pages,
 * while getCount and getView read items. New pages therefore show only after the caller adds them
 * to that list and notifies the adapter.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.DrabeTroListItem;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.util.AppUtils;

import java.util.List;

/**
 * Paged list of the picture groups of one class: a wide image with the group title.
 */
public class PictureListAdapter extends BaseNewsAdapter {
    private final Activity activity;
    private final List<ListItem> items;
    private final int classId;
    /**
     * The next page loadNextPage asks for; page 1 is fetched by loadFirstPage, and setPage resets
     * the counter.
     */
    private int page = 2;

    public PictureListAdapter(Activity activity, List<ListItem> items, int classId) {
        this.activity = activity;
        this.items = items;
        this.classId = classId;
    }

    @Override
    public List<ListItem> loadFirstPage(ListItem item) throws ApiException {
        return DrabeTro.getApiClient().getPictureListByClass(activity, 1, "", classId);
    }

    @Override
    public List<ListItem> loadNextPage(ListItem item) throws ApiException {
        List<ListItem> list = DrabeTro.getApiClient().getPictureListByClass(activity, page, "", classId);
        // On a null or empty page the increment is undone: if page 3 comes back empty the counter
        // stays at 3, so the next call asks for page 3 again.
        page++;
        if (list == null || list.size() == 0) {
            page--;
        }
        return list;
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
        // Rows are recycled: the layout is inflated only when no old view is passed, and the image
        // and title are set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_picture_item, parent, false);
        }
        // Every item in the list must be a DrabeTroListItem, or this cast throws
        // ClassCastException.
        DrabeTroListItem item = (DrabeTroListItem) items.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.adapter_picture_image);
        AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), image, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
        ((TextView) convertView.findViewById(R.id.adapter_picture_title)).setText(item.getTitle());
        return convertView;
    }
}
