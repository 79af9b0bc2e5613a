/*
 * Backs a small grid of tool shortcuts with an optional weather popup. Each AppItem becomes a cell
 * with its name and a picture. A tap opens favorites, the QR scanner or the weather screen, then
 * closes the popup. getView inflates the layout chosen in the constructor, caches the children in
 * a ToolViewHolder stored as the tag, and on each bind hides both icon views before deciding what
 * to show. QR code and favorite items draw fixed drawables as the image background; other items
 * get a picture loaded from a URL or a text icon.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.activity.tab.WeatherPopupWindow;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;

public class ToolAdapter extends BaseAdapter {

    private ArrayList<AppItem> items;
    private Activity activity;
    /**
     * The constructor always replaces this initial value, choosing rightfrag_app_item_second0 when
     * isCustomer is true and rightfrag_app_item_second1 otherwise. The customer layout differs
     * from AppGridAdapter's.
     */
    private int layoutId = R.layout.rightfrag_app_item_second;
    private WeatherPopupWindow popupWindow;

    /**
     * popupWindow is the popup to close after a tap; it may be null.
     */
    public ToolAdapter(ArrayList<AppItem> items, Activity activity, boolean isCustomer,WeatherPopupWindow popupWindow) {
        this.items = items;
        this.activity = activity;
        this.popupWindow = popupWindow;
        if (isCustomer) {
            layoutId = R.layout.rightfrag_app_item_second0;
        } else {
            layoutId = R.layout.rightfrag_app_item_second1;
        }
    }

    /**
     * Shows the text view with the themed glyph from resId and hides the image view.
     */
    private void showIconText(ToolViewHolder holder, int resId) {
        holder.icon.setVisibility(View.GONE);
        holder.iconText.setVisibility(View.VISIBLE);
        ThemeIconUtils.setIconText(activity, holder.iconText, resId);
    }

    public AppItem getAppItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The modulo maps the position into the list; below getCount it changes nothing, e.g.
        // position 2 of 5 stays 2.
        final AppItem item = items.get(position % items.size());
        ToolViewHolder holder;
        if (convertView == null) {
            holder = new ToolViewHolder();
            convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.ivAppIcon_laytou);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.title = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.iconText = (TextView) convertView.findViewById(R.id.ivAppIcon_tv);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ToolViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getName());
        // Both icon views start hidden on every bind, so a recycled cell's previous mode does not
        // carry over; the branches below decide what is shown.
        holder.icon.setVisibility(View.GONE);
        holder.iconText.setVisibility(View.GONE);
        // QR code and favorite are matched before the icon value, so these two always get their
        // fixed weather-tool drawables as the image background, whatever their icon value or URL.
        if ("app:qrcode".equals(item.getType())) {
            holder.image.setBackgroundResource(R.drawable.weather_tool_erweima);
        }else if ("app:favorite".equals(item.getType())) {
            holder.image.setBackgroundResource(R.drawable.weather_tool_favorite);
        } else if (item.getIcon() == 0) {
            // Icon value 0: the picture is loaded from the icon URL, with select_no as the
            // placeholder.
            AppUtils.displayImage(AppUtils.getImageLoader(), item.getIconUrl(), holder.icon, AppUtils.getPlaceholder(R.drawable.select_no));
        } else {
            if ("app:favorite".equals(item.getType())) {
                showIconText(holder, R.string.txicon_to_favorite);
            } else if ("app:search".equals(item.getType())) {
                showIconText(holder, R.string.txicon_search);
            } else if ("app:message".equals(item.getType())) {
                showIconText(holder, R.string.txicon_setting_message);
            } else {
                // Other types use the item's icon value directly as the string resource for the
                // glyph, unlike AppGridAdapter, which looks the resource up by type.
                showIconText(holder, item.getIcon());
            }
        }
        // The listener is replaced on each bind and captures the current item.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isTab", false);
                intent.putExtra("titleName", item.getName());
                // Only favorite, qrcode and weather start a screen, each with isTab=false and the
                // item's name as titleName. Any other type only closes the popup.
                if ("app:favorite".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroFavNews.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }else if ("app:qrcode".equals(item.getType())) {
                    if (AppUtils.isCameraAvailable(activity)) {
                        intent.setClass(activity, CaptureActivity.class);
                        activity.startActivity(intent);
                        ShareNavUtils.applyTransition(activity, 0);
                    } else {
                        AppUtils.showToast(activity, activity.getString(R.string.msg_check_camera));
                    }
                }
                else if ("app:weather".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroWeatherActivity.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }
                // The popup closes after every tap: when a screen opened, when the camera toast
                // showed, and when nothing matched. A null popup is skipped, and an exception from
                // dismiss is printed rather than thrown, so the tap still completes.
                try{
                    if(!AppUtils.isNull(popupWindow)){
                        popupWindow.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        });
        return convertView;
    }

    /**
     * Child views of one cell, cached in its tag; container receives the clicks.
     */
    class ToolViewHolder {
        RelativeLayout container;
        ImageView icon;
        ImageView image;
        TextView title;
        TextView iconText;
    }
}
