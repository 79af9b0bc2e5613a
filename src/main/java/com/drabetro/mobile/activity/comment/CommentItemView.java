/*
 * Builds one vertical comment row by inflating the comment sub-item layout into itself, numbering
 * it by its list position and choosing a plain or transparent background. setData then fills the
 * name, text and time fields, and it can be called again to rebind the same row to another
 * comment.
 */
package com.drabetro.mobile.activity.comment;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.DateUtil;

public class CommentItemView extends LinearLayout {
    Activity activity;

    private TextView nameView;
    private TextView contentView;
    private TextView timeView;
    private TextView dingView;
    private TextView floorView;

    private boolean transparent;

    public CommentItemView(Activity activity, AttributeSet attrs, com.drabetro.mobile.model.comment.CommentInfo item, int position,
                           boolean transparent) {
        super(activity, attrs);
        this.activity = activity;
        this.transparent = transparent;
        this.setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_comment_subitem, null, true);
        nameView = (TextView) view.findViewById(R.id.comment_list_item_name);
        contentView = (TextView) view.findViewById(R.id.comment_item_content);
        dingView = (TextView) view.findViewById(R.id.news_list_item_ding);
        timeView = (TextView) view.findViewById(R.id.news_list_item_time);
        floorView = (TextView) view.findViewById(R.id.comment_list_item_low);
        // Floor numbers are 1-based: list position 0 shows "1" and position 4 shows "5".
        floorView.setText(position+1+"");
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // The transparent flag is read only here, so changing the field afterwards does not change
        // the background.
        if (transparent) {
            view.setBackgroundResource(R.color.transparent);
        } else {
            view.setBackgroundResource(R.drawable.base_search_edittext_bg);
        }
        this.addView(view);
        setData(item);
    }

    public void setData(com.drabetro.mobile.model.comment.CommentInfo item) {
        // String.valueOf turns a null nickname or content into the text "null" instead of failing.
        nameView.setText(String.valueOf(item.user.nickname));
        contentView.setText(String.valueOf(item.content));
        // The like count and the time are hidden on every bind, whatever the formatted time turns
        // out to be.
        dingView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        try {
            timeView.setText(DateUtil.formatTime(item.createTime));
        } catch (Exception e) {
            timeView.setText("");
            e.printStackTrace();
        }

    }
}
