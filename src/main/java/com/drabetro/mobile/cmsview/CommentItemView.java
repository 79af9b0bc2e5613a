/*
 * Builds one row of a comment list. The constructor inflates the sub-item layout, numbers the row,
 * picks its background and then passes the CommentDetail to setData, which fills the name and
 * content text. setData can be called again later to bind the same row to another comment.
 */
package com.drabetro.mobile.cmsview;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.CommentDetail;

public class CommentItemView extends LinearLayout{
    private TextView nameView;
    private TextView contentView;
    private TextView dingView;
    private TextView timeView;
    private TextView floorView;

    Activity activity;

    private boolean highlighted;
    /**
     * position is zero-based; the floor number shown to the user is one higher.
     */
    public CommentItemView(Activity context, AttributeSet attrs, CommentDetail cd,
                           int position, boolean highlighted){
        super(context, attrs);
        activity = context;
        this.highlighted = highlighted;
        setOrientation(VERTICAL);
        View v = LayoutInflater.from(context).inflate(
                R.layout.activity_comment_subitem, null, true);
        nameView = (TextView) v.findViewById(R.id.comment_list_item_name);
        contentView = (TextView) v.findViewById(R.id.comment_item_content);
        dingView = (TextView) v.findViewById(R.id.news_list_item_ding);
        timeView = (TextView) v.findViewById(R.id.news_list_item_time);
        floorView = (TextView) v.findViewById(R.id.comment_list_item_low);
        // Integer addition runs before string concatenation here, so position 0 shows "1" and
        // position 4 shows "5".
        floorView.setText(position+1 + "");
        v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // Highlighted rows get a transparent background; every other row gets the bordered
        // drawable.
        if(highlighted){
            v.setBackgroundResource(R.color.transparent);
        }else{
            v.setBackgroundResource(R.drawable.base_search_edittext_bg);
        }
        addView(v);
        setData(cd);
    }


    public void setData(CommentDetail cd){
        // The label is the nickname followed by the location in square brackets.
        nameView.setText(cd.getNickname()+"["+cd.getLocation()+"]");
        contentView.setText(String.valueOf(cd.getContent()));
        // The like and time fields are hidden, but the time text is still written, so making the
        // view visible later shows it.
        dingView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        timeView.setText(cd.getTime());
    }

}
