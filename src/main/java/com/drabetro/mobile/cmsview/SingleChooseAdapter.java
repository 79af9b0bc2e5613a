/*
 * Backs a single-choice list where one tapped row is checked at a time. A row click records the
 * position, passes that item's value to the ChoiceCallback and redraws the list so the earlier
 * check clears. Until the first click no row is shown checked, even though selectedPosition starts
 * at 0.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ChoiceCallback;
import com.drabetro.mobile.model.ChoiceItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单选篇的listview适配器
 */
public class SingleChooseAdapter extends BaseAdapter {
	private ArrayList<ChoiceItem> items;
	/**
	 * Kept in step on each click with only the chosen position true, but getView draws check state
	 * from selectedPosition rather than from this map.
	 */
	private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	private LayoutInflater inflater = null;
	private int selectedPosition = 0;
	private boolean initialState = true;// 默认初始状态下没有选中任何选项

	private ChoiceCallback callback;

	public SingleChooseAdapter(ArrayList<ChoiceItem> items,
			Context context, int maxcount, ChoiceCallback callback) {
		this.items = items;
		// The context is only used here to obtain the inflater.
		inflater = LayoutInflater.from(context);
		this.callback = callback;
		initChecked();
	}

	private void initChecked() {
		for (int i = 0, l = items.size(); i < l; i++) {
			getCheckedMap().put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = inflater
					.inflate(R.layout.drabetro_multchoose_item_combin, null);
			viewHolder.textView = (TextView) view
					.findViewById(R.id.drabetro_multchoose_item_combin_tv);
			viewHolder.checkBox = (CheckBox) view
					.findViewById(R.id.drabetro_multchoose_item_combin_cb);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CheckBox checkBox = viewHolder.checkBox;

		viewHolder.textView.setText(items.get(position).getTitle());
		// Check state is drawn from selectedPosition, then overridden to unchecked while no click
		// has happened yet.
		if (position == selectedPosition) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}

		// 初始状态下没有选中任何选项
		if (initialState) {
			viewHolder.checkBox.setChecked(false);
		}

		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing initialState lets the redraw show selectedPosition as checked.
				initialState = false;
				selectedPosition = position;
				callback.setAnswer(items.get(selectedPosition).getValue());
				// Clicking the already checked row only resends the answer; otherwise the map is
				// reset, this position set true, and notifyDataSetChanged redraws every row so the
				// old selection unchecks.
				if (!checkBox.isChecked()) {
					checkBox.toggle();
					initChecked();
					getCheckedMap().put(position, true);
					notifyDataSetChanged();
				}
			}
		});

		return view;
	}

	class ViewHolder {
		TextView textView;
		CheckBox checkBox;
	}

}
