/*
 * Shows a single-row popup of text-and-icon actions for a comment, placed over an anchor view. The
 * caller sets the labels with setItems, stores the comment being acted on with setComment,
 * registers a click listener, and then calls showAt. The listener can read the comment back
 * through getComment. The inner adapter reads the same items list that the outer class fills, so
 * the labels are set before the menu is shown.
 */
package com.drabetro.mobile.activity.comment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.mobile.R;

import java.util.ArrayList;

public class CommentPopMenu<T> {

    private ArrayList<String> items;

    private PopupWindow popupWindow;

    private GridView gridView;

    private View contentView;

    private int width;

    private Context context;

    /**
     * This is the comment the open menu acts on; the menu only stores and returns it and never
     * reads it itself.
     */
    private T comment;

    public CommentPopMenu(Context context, int width) {
        this.context = context;
        items = new ArrayList<String>();
        this.contentView = LayoutInflater.from(context).inflate(R.layout.activity_comment_list_popmenu, null);
        gridView = (GridView) contentView.findViewById(R.id.listView);
        BaseAdapter adapter = new CommentMenuAdapter();
        gridView.setAdapter(adapter);
        gridView.setFocusableInTouchMode(true);
        gridView.setFocusable(true);
        this.width = width;
        // The width is fixed by the caller, while the height wraps the grid content.
        popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This gives the window a non-null background, which PopupWindow needs on older platform
        // versions for outside touches and Back to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showAbove(View above) {
        // The horizontal offset centres the popup on the anchor: a 600-pixel anchor and a
        // 300-pixel menu give (600-300)/2 = 150. Shifting up by the anchor height moves the popup
        // from below the anchor to the anchor's top edge.
        popupWindow.showAsDropDown(above, (above.getMeasuredWidth() - width) / 2, -above.getHeight());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Position 0 opens the menu over the middle of the anchor with a larger top padding. Every
     * other position covers the anchor from its top edge, using a different background.
     */
    public void showAt(View above, int position) {
        if (position == 0) {
            contentView.setBackgroundResource(R.drawable.popmenu_bg);
            showCentered(above);
            contentView.setPadding(1, 16, 1, 1);
        } else {
            showAbove(above);
            contentView.setBackgroundResource(R.drawable.comment_list_pop_down);
            contentView.setPadding(1, 8, 1, 1);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        gridView.setOnItemClickListener(itemClickListener);
    }

    public void setComment(T comment) {
        this.comment = comment;
    }

    /**
     * Labels are appended, not replaced, so repeated calls make the menu longer. The column count
     * equals the total, so all labels sit in one row. An empty array leaves the column count
     * unchanged.
     */
    public void setItems(String[] datas) {
        for (String string : datas) {
            items.add(string);
        }
        if (items.size() > 0) {
            gridView.setNumColumns(items.size());
        }
    }

    public T getComment() {
        return comment;
    }

    public void showCentered(View parent) {
        // Moving up by half the anchor height puts the popup's top at the anchor's vertical
        // middle.
        popupWindow.showAsDropDown(parent, (parent.getMeasuredWidth() - width) / 2, -parent.getHeight() / 2);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    private final class CommentMenuAdapter extends BaseAdapter {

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
            MenuItemHolder holder;
            // Rows are recycled: a new view stores its holder as the tag, so later calls skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
                holder = new MenuItemHolder();
                convertView.setTag(holder);
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.iconView = (TextView) convertView.findViewById(R.id.textImage);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }
            // Position is always below items.size(), so index equals position. Only positions 0 to
            // 2 get one of the three icon drawables.
            int index = position % items.size();
            switch (index) {
            case 0:
                holder.iconView.setBackgroundResource(R.drawable.commetn_zan);
                break;
            case 1:
                holder.iconView.setBackgroundResource(R.drawable.commetn_replay);
                break;
            case 2:
                holder.iconView.setBackgroundResource(R.drawable.commetn_report);
                break;
            }
            holder.textView.setText(items.get(position));
            return convertView;
        }

        private final class MenuItemHolder {
            TextView textView;
            TextView iconView;
        }

    }
}
