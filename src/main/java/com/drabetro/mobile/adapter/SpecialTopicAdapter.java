/*
 * Expandable list in which titles and groups are parallel: group i's header is titles.get(i) and
 * its children are groups.get(i). The constructor builds one NewsItemAdapter per group from a copy
 * of that group's articles. getChildView borrows that adapter's getView to draw the row, then adds
 * its own click handler that opens the detail screen. The group count comes from titles and the
 * child count from groups, so both lists must be the same length and indexed alike.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.util.ShareNavUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a special topic: each group title with its articles, shown as the news list's
 * rows; a tap opens the article's detail by its content type.
 */
public class SpecialTopicAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final ArrayList<String> titles;
    private final ArrayList<ArrayList<NewsArticle>> groups;
    /**
     * One row adapter per group, in the same order as groups. They hold copies made at
     * construction, so groups should not change afterwards.
     */
    private final List<NewsItemAdapter> rows = new ArrayList<NewsItemAdapter>();

    public SpecialTopicAdapter(Activity activity, ArrayList<String> titles, ArrayList<ArrayList<NewsArticle>> groups) {
        this.activity = activity;
        this.titles = titles;
        this.groups = groups;
        for (ArrayList<NewsArticle> group : groups) {
            // The copy turns the group into the List<ListItem> that NewsItemAdapter takes; 0 is
            // passed as its channel id.
            rows.add(new NewsItemAdapter(activity, new ArrayList<ListItem>(group), 0));
        }
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // adapter_topic_group's root view must be a TextView, since the row is cast to one
            // before its text is set.
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_topic_group, parent, false);
        }
        ((TextView) convertView).setText(titles.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final NewsArticle article = groups.get(groupPosition).get(childPosition);
        // The row comes from the group's own NewsItemAdapter at the same child index, which also
        // handles recycling of convertView.
        convertView = rows.get(groupPosition).getView(childPosition, convertView, parent);
        // The listener is set on every call and replaces the one on a recycled view, so a tap
        // always opens the article the row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The detail screen gets the id under "contentid" and the whole article under
                // "mDrabeTroItemBase"; openDetailByType then picks the screen from the content
                // type.
                intent.putExtra("contentid", article.getContentId());
                intent.putExtra("mDrabeTroItemBase", article);
                ShareNavUtils.openDetailByType(activity, intent, article.getContentType());
                ShareNavUtils.applyTransition(activity, 0);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
