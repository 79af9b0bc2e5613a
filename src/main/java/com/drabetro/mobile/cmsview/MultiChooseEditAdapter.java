/*
 * Backs a list of multiple-choice rows whose last row is a free-text input instead of a label,
 * keeping a per-position checked map and a running count of checked rows capped at maxCount. Taps
 * on a row or its label, a touch on the input, and text typed into it each flip one checkbox under
 * the same cap rule, update the map and count, then call submitChecked. submitChecked rebuilds the
 * answer from the map and passes it to the ChoiceCallback, along with the typed text when a
 * checked item has an other part.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ChoiceCallback;
import com.drabetro.mobile.model.ChoiceItem;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多选篇带输入框的adapter
 *
 */
public class MultiChooseEditAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Number of checked rows, raised or lowered by one in each handler that flips a checkbox, and
	 * compared against maxCount before any new check is allowed.
	 */
	private int checkedCount;
	private int maxCount;
	private ArrayList<ChoiceItem> items;
	/**
	 * Maps each position to its checked state; it is filled with false for every index at
	 * construction, so lookups by position find an entry.
	 */
	private HashMap<Integer, Boolean> checkedMap;
	private LayoutInflater inflater = null;

	private ChoiceCallback callback;

	public MultiChooseEditAdapter(ArrayList<ChoiceItem> items, Context context,
								  int maxCount, ChoiceCallback callback) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		checkedMap = new HashMap<Integer, Boolean>();
		this.maxCount = maxCount;
		this.callback = callback;
		initChecked();
	}

	/**
	 * 已选内容反馈
	 */
	private void submitChecked(EditText et) {
		// Collects checked items in position order; the map holds one entry per index from
		// initChecked, so the unboxing get below has a value to read.
		ArrayList<ChoiceItem> checkedItems = new ArrayList<ChoiceItem>();
		HashMap<Integer, Boolean> checkedMap = getCheckedMap();
		int i = 0;
		int l = checkedMap.size();
		for (i = 0; i < l; i++) {
			if (checkedMap.get(i)) {
				checkedItems.add(items.get(i));
			}
		}
		// With one checked item the answer is resolveText's result: the item's value, or an empty
		// string when the item has an other part, whose id and typed text then go to the callback
		// instead.
		if (checkedItems.size() == 1) {
			callback.setAnswer(resolveText(checkedItems.get(0), et));
		} else {
			StringBuilder result = new StringBuilder();
			for (i = 0; i < checkedItems.size(); i++) {
				// Items whose resolveText is empty are left out of the comma join, though
				// resolveText still pushes their other content; e.g. checked values A and C give
				// "A,C".
				if (!AppUtils.isEmpty(resolveText(checkedItems.get(i), et))) {
					if (i == 0) {
						result.append(checkedItems.get(i).getValue());
					} else {
						result.append("," + checkedItems.get(i).getValue());
					}
				}

			}
			callback.setAnswer(result.toString());
		}
	}

	private void initChecked() {
		for (int i = 0, l = items.size(); i < l; i++) {
			getCheckedMap().put(i, false);
		}
	}

	/**
	 * Returns the item's value when AppUtils.isNull finds no other part; otherwise returns an
	 * empty string and, as a side effect, sends the other part's id and the EditText's current
	 * text to the callback.
	 */
	public String resolveText(ChoiceItem item, EditText et) {
		String result = "";
		if (AppUtils.isNull(item.getOther())) {
			result = item.getValue();
		} else {
			callback.setOtherOptionId(item.getOther().getId());
			callback.setOtherContent(et.getText().toString());
		}
		return result;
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
		EditViewHolder viewHolder;
		View view;
		// A new row is inflated once and its child views cached in the holder; recycled rows reuse
		// the holder, so every field set below must be reset for the current position.
		if (convertView == null) {
			viewHolder = new EditViewHolder();
			view = inflater.inflate(R.layout.drabetro_multchoose_item_combin_edit,
					null);
			viewHolder.textView = (TextView) view
					.findViewById(R.id.drabetro_multchoose_item_combin_edit_tv);
			viewHolder.checkBox = (CheckBox) view
					.findViewById(R.id.drabetro_multchoose_item_combin_edit_cb);
			viewHolder.editText = (EditText) view
					.findViewById(R.id.drabetro_multchoose_item_combin_edit_et);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (EditViewHolder) convertView.getTag();
		}
		final TextView tv = viewHolder.textView;
		final CheckBox checkBox = viewHolder.checkBox;
		final EditText et = viewHolder.editText;
		viewHolder.textView.setText(items.get(position).getTitle());
		// State comes from checkedMap, not the recycled view, so a reused row does not keep the
		// previous position's check.
		viewHolder.checkBox.setChecked(getCheckedMap().get(position));

		// Only the last position shows the input and hides the label; all others show the label.
		if (position == items.size() - 1) {// 如果是键盘输入作为选项
			et.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			et.setVisibility(View.GONE);
		}

		// The label and the whole row share one listener, so both follow the same toggle and cap
		// rules.
		View.OnClickListener listener = new ItemClickListener(position,tv,checkBox,et);
		tv.setOnClickListener(listener);
		view.setOnClickListener(listener);

		et.setFocusableInTouchMode(true);
		// The watcher of the position the row showed before is replaced, so a recycled EditText
		// only reports for the position it shows now.
		et.removeTextChangedListener(viewHolder.watcher);
		viewHolder.watcher = new EditTextWatcher(position, tv, checkBox, et);
		et.addTextChangedListener(viewHolder.watcher);
		et.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				// A touch on the input toggles the row like a click does, and also sends the typed
				// text as other content when checking, or an empty string when unchecking.
				case MotionEvent.ACTION_DOWN:
					/**
					 * 可选数目已达上限，则取消该选项的勾选
					 */
					if (checkedCount < maxCount) {
						checkBox.toggle();
						getCheckedMap().put(position, checkBox.isChecked());
						if (checkBox.isChecked()) {// 勾选该选项
							checkedCount++;
							callback.setOtherContent(et.getText()
									.toString());
						} else {
							checkedCount--;
							callback.setOtherContent("");
						}
					} else {
						// At the cap only unchecking is allowed; e.g. with maxCount 2 and two rows
						// checked, touching an unchecked row shows the over-limit toast and
						// changes nothing.
						if (checkBox.isChecked()) {
							checkBox.toggle();
							getCheckedMap().put(position, checkBox.isChecked());
							checkedCount--;
							callback.setOtherContent("");
						} else {
							AppUtils.showToast(context, R.string.OverItemNumber);
						}
					}
					submitChecked(et);
					break;
				}
				// Returning false leaves the touch unconsumed, so the EditText still receives it
				// and can take focus.
				return false;
			}
		});

		return view;
	}

	/**
	 * Caches a row's child views and the watcher now attached to its EditText, so getView can
	 * detach that watcher when the row is reused.
	 */
	class EditViewHolder {
		TextView textView;
		CheckBox checkBox;
		EditText editText;
		EditTextWatcher watcher;
	}

	class ItemClickListener implements View.OnClickListener {
		final TextView tv;
		final CheckBox checkBox;
		final EditText et;
		final int position;
		public ItemClickListener(int position,TextView tv,CheckBox checkBox,EditText et){
			this.position = position;
			this.tv = tv;
			this.checkBox = checkBox;
			this.et = et;
		}

		@Override
		public void onClick(View v) {
			// Below the cap any row may flip either way; at the cap only a checked row may be
			// unchecked, otherwise the toast is shown. The answer is rebuilt in either case.
			if (checkedCount < maxCount) {

				checkBox.toggle();
				getCheckedMap().put(position, checkBox.isChecked());
				if (checkBox.isChecked()) {
					checkedCount++;
				} else {
					checkedCount--;
				}
			} else {
				if (checkBox.isChecked()) {
					checkBox.toggle();
					getCheckedMap().put(position, checkBox.isChecked());
					checkedCount--;
				} else {
					AppUtils.showToast(context, R.string.OverItemNumber);
				}
			}
			submitChecked(et);
		}
	}

	class EditTextWatcher implements TextWatcher{
		final int position;
		final TextView tv;
		final CheckBox checkBox;
		final EditText et;
		public EditTextWatcher(int position,TextView tv,CheckBox checkBox,EditText et){
			this.position = position;
			this.tv = tv;
			this.checkBox = checkBox;
			this.et = et;
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text is mirrored into the hidden label and stored on the item, and checks
			// the row if it is unchecked and the cap allows; at the cap the text is kept but the
			// row stays unchecked.
			if (s != null && !"".equals(s.toString())) {
				tv.setText(s.toString());
				items.get(position).setInputText(s.toString());
				// 勾选该选项
				if (checkedCount < maxCount && !checkBox.isChecked()) {
					checkBox.toggle();
					getCheckedMap().put(position, checkBox.isChecked());
					checkedCount++;
					callback.setOtherContent(s.toString());
				}
			} else {
				// 输入文字为空，取消该选项的勾选
				if (checkBox.isChecked()) {
					// Clearing the text unchecks a checked row, lowers the count and clears the
					// other content.
					checkBox.toggle();
					getCheckedMap().put(position, checkBox.isChecked());
					checkedCount--;
					callback.setOtherContent("");
				}
			}
			// Runs after every edit, so the callback's answer follows each keystroke.
			submitChecked(et);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

	}

}
