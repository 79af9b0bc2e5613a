/*
 * Feeds a list view with activity entries, each drawn as a full-width 4:3 image with a title and
 * an optional end marker. Rows come from the list passed to the constructor. loadFirstPage and
 * loadNextPage only fetch entries of type "app:activity" through the API client and return them,
 * leaving that list untouched. loadFirstPage always asks for page 1, while loadNextPage uses a
 * counter that starts at 2 and that setPage can reset.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.DrabeTroApi;
import com.drabetro.mobile.model.ActionItem;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionListAdapter extends BaseNewsAdapter {

    private class ActionViewHolder {

        TextView title;
        TextView titleEnd;
        ImageView header;
    }

    private List<ListItem> items;
    DrabeTroApi apiService;

    Activity activity;
    /**
     * Next page for loadNextPage; it starts at 2 because loadFirstPage always fetches page 1.
     */
    private int page = 2;

    public ActionListAdapter(Activity activity, List<ListItem> items) {
        this.activity = activity;

        this.items = items;
        apiService = DrabeTro.getApiClient();

    }

    /**
     * Casts the stored item, so an entry that is not an ActionItem throws ClassCastException here
     * and in getView.
     */
    public ActionItem getAction(int position) {
        return (ActionItem) items.get(position);
    }

    @Override
    public List<ListItem> loadFirstPage(ListItem parameter)
            throws ApiException {
        // Always page 1 of the "app:activity" type, whatever the argument is.
        return apiService.getClassifiedList(activity, 1, "", 0, "app:activity");
    }

    @Override
    public List<ListItem> loadNextPage(ListItem last) throws ApiException {
        List<ListItem> list = new ArrayList<ListItem>();
        // The page counter moves on only after the request; if the request throws, the same page
        // is asked for on the next call.
        list = apiService.getClassifiedList(activity, page, "", 0, "app:activity");
        page++;
        // A missing (refused) or empty page steps the counter back so the same page is asked for
        // again next time.
        if (AppUtils.isNull(list) || list.size() == 0) {
            page--;
        }
        return list;
    }

    /**
     * Sets the page the next loadNextPage call asks for; setPage(2) after reloading the first page
     * makes the following call request page 2.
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
        return getAction(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionViewHolder viewholder;
        ActionItem item = (ActionItem) items.get(position);
        // A new row is inflated and its views are cached in a holder stored as its tag, so
        // recycled rows skip the findViewById calls.
        if (convertView == null) {
            viewholder = new ActionViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.action_list_item, null);
            // Items are screenWidth wide with a 4:3 aspect; for 400 the height is 400 * 3 / 4 =
            // 300.
            convertView.setLayoutParams(new AbsListView.LayoutParams(DrabeTro.screenWidth, DrabeTro.screenWidth * 3 / 4));
            viewholder.title = (TextView) convertView.findViewById(R.id.action_title);
            viewholder.titleEnd = (TextView) convertView.findViewById(R.id.action_title_end);
            viewholder.header = (ImageView) convertView.findViewById(R.id.action_content_header);
            // FIT_XY stretches the picture to the 4:3 row and ignores the picture's own aspect.
            viewholder.header.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ActionViewHolder) convertView.getTag();
        }

        // The image loads through the shared loader, and the default picture shows until it
        // arrives.
        AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), viewholder.header, AppUtils.getPlaceholder(R.drawable.action_default_image));
        viewholder.title.setText(item.getTitle());

        // Both branches set visibility because a recycled row still carries the previous item's
        // state.
        if (item.isTitleEndVisible()) {
            viewholder.titleEnd.setVisibility(View.VISIBLE);
        } else {
            viewholder.titleEnd.setVisibility(View.GONE);
        }

        return convertView;
    }

}
