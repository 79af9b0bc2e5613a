package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;

import java.util.ArrayList;

/**
 * The groups of a special topic: each group title with its articles; a tap opens the article's
 * detail by its content type.
 */
public class SpecialTopicAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final ArrayList<String> titles;
    private final ArrayList<ArrayList<NewsArticle>> groups;

    public SpecialTopicAdapter(Activity activity, ArrayList<String> titles, ArrayList<ArrayList<NewsArticle>> groups) {
        this.activity = activity;
        this.titles = titles;
        this.groups = groups;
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_topic_group, parent, false);
        }
        ((TextView) convertView).setText(titles.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.centerlist_left_imageview, null);
            convertView.findViewById(R.id.news_list_item_gentie).setVisibility(View.GONE);
            convertView.findViewById(R.id.gentie_mark).setVisibility(View.GONE);
        }
        final NewsArticle article = groups.get(groupPosition).get(childPosition);
        ImageView image = (ImageView) convertView.findViewById(R.id.news_content_header);
        boolean hasImage = !AppUtils.isEmpty(article.getImagePath());
        convertView.findViewById(R.id.news_content_header_layout).setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            AppUtils.displayImage(AppUtils.getImageLoader(), article.getImagePath(), image, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
        }
        ((TextView) convertView.findViewById(R.id.news_list_item_title)).setText(article.getTitle());
        ((TextView) convertView.findViewById(R.id.news_list_item_content)).setText(article.getContent());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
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
