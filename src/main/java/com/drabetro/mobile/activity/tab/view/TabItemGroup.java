/*
 * Builds a horizontal bar of equally wide tabs from AppEntry objects and tracks which tab is
 * highlighted. addTab drops entries whose type is empty, and createTabItem inflates the tab, sets
 * its view id to its position and appends its layout, icon and name views to three parallel lists
 * at the same index. A click passes that id to selectTab, which recolours every tab, and then to
 * the listener along with the entry kept in the tab's tag. The ids match list indexes only because
 * each tab is numbered by the list size when it is created.
 */
package com.drabetro.mobile.activity.tab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.AppEntry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ThemeIconUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TabItemGroup extends LinearLayout implements View.OnClickListener {

    /**
     * Theme colour for the selected tab's icon and name; it is read once in init, so a later theme
     * change does not reach an existing bar.
     */
    private int selectedColor;
    private ArrayList<TextView> iconViews;
    private ArrayList<TextView> nameViews;
    /**
     * The same index in all three lists belongs to the same tab, and createTabItem is the only
     * place that adds to them.
     */
    private ArrayList<LinearLayout> tabLayouts;
    private OnItemChangeListener changeListener;

    public TabItemGroup(Context context) {
        super(context);
        init();
    }

    public TabItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabItemGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        selectedColor = ThemeIconUtils.getThemeColor(getContext());
        setOrientation(LinearLayout.HORIZONTAL);
        tabLayouts = new ArrayList<LinearLayout>();
        iconViews = new ArrayList<TextView>();
        nameViews = new ArrayList<TextView>();
    }

    private LinearLayout createTabItem(final AppEntry appEntry) {
        LinearLayout tabItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item, null);
        // Width 0 with weight 1 gives every tab an equal share, so with four tabs each takes a
        // quarter of the bar.
        tabItem.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        tabItem.setOnClickListener(this);
        // the view id doubles as the tab index
        tabItem.setId(tabLayouts.size());

        TextView iconView = (TextView) tabItem.findViewById(R.id.tab_item_icon_tv);
        iconViews.add(iconView);
        // Two fixed types get a set icon tinted color_999999; every other type looks its icon up
        // by type.
        if ("app:find".equals(appEntry.getType())) {
            ThemeIconUtils.setIconTextWithColor(getContext(), iconView, R.string.txicon_app_discover, R.color.color_999999);
        } else if ("app:me".equals(appEntry.getType())) {
            ThemeIconUtils.setIconTextWithColor(getContext(), iconView, R.string.txicon_photo_defaullt, R.color.color_999999);
        } else {
            ThemeIconUtils.setIconText(getContext(), iconView, ThemeIconUtils.getAppIconRes(appEntry.getType()));
        }
        TextView nameView = (TextView) tabItem.findViewById(R.id.tab_item_name);
        // A null title is shown as an empty label.
        nameView.setText(appEntry.getTitle() == null ? "" : appEntry.getTitle());
        nameViews.add(nameView);

        // The tag carries the entry so that onClick can hand it to the listener.
        tabItem.setTag(appEntry);
        tabLayouts.add(tabItem);
        return tabItem;
    }

    /**
     * The chosen tab gets selectedColor on both views, and the rest get color_666666 for the name
     * and color_999999 for the icon. An index outside 0..size-1 leaves every tab in the unselected
     * colours.
     */
    public void selectTab(int index) {
        for (int i = 0; i < tabLayouts.size(); i++) {
            if (i == index) {
                nameViews.get(i).setTextColor(selectedColor);
                iconViews.get(i).setTextColor(selectedColor);
            } else {
                nameViews.get(i).setTextColor(getResources().getColor(R.color.color_666666));
                iconViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
            }
        }
    }

    public void addTab(AppEntry appEntry) {
        if (AppUtils.isEmpty(appEntry.getType())) {
            return;
        }
        LinearLayout tabItem = createTabItem(appEntry);
        addView(tabItem);
    }

    @Override
    public void onClick(View v) {
        // The highlight changes first; with no listener set, a click only recolours.
        selectTab(v.getId());
        if (changeListener != null) {
            AppEntry appEntry = (AppEntry) tabLayouts.get(v.getId()).getTag();
            changeListener.onItemChanged(tabLayouts.get(v.getId()), v.getId(), appEntry);
        }
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        changeListener = onItemChangeListener;
    }

    public interface OnItemChangeListener {
        public void onItemChanged(LinearLayout view, int index, AppEntry appEntry);
    }
}
