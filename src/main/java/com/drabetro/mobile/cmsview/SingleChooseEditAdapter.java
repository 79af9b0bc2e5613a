/*
 * Backs a single-choice list whose last row is a free-text input; selectedPosition and
 * initialState decide which one row getView draws checked, and notifyDataSetChanged redraws the
 * list after each change. Row clicks, a touch on the input, and text edits each set the selection
 * and push either the chosen value or the other option's id and typed text to the ChoiceCallback,
 * clearing the fields that don't apply. Emptying the input after it was checked returns the list
 * to the state with nothing checked.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
 * 单选篇带输入框的adapter
 *
 */
public class SingleChooseEditAdapter extends BaseAdapter {
    Context context;
	private ArrayList<ChoiceItem> items;
	private HashMap<Integer, Boolean> checkedMap;
	private LayoutInflater inflater = null;
	/**
	 * Starts at 0 but is only shown as checked once initialState is false.
	 */
	private int selectedPosition = 0;
	private boolean initialState = true;// 默认初始状态下没有选中任何选项
	private ChoiceCallback callback;

	public SingleChooseEditAdapter(ArrayList<ChoiceItem> items,
			Context context, int maxCount, ChoiceCallback callback) {
        this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		checkedMap = new HashMap<Integer, Boolean>();
		this.callback = callback;
		initChecked();
	}

	private void initChecked() {
		for (int i = 0, l = items.size(); i < l; i++) {
			getCheckedMap().put(i, false);
		}
	}

	/**
	 * Returns the item's value when there is no other part; otherwise returns an empty string and
	 * sends the other part's id and the EditText's text to the callback.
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
		// Nothing is drawn checked until a selection exists; afterwards exactly the row at
		// selectedPosition is.
		if (initialState) {
			viewHolder.checkBox.setChecked(false);
		} else {
			if (position == selectedPosition) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		}

		// Only the last position shows the input in place of the label.
		if (position == items.size() - 1) {// 如果是键盘输入作为选项
			et.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			et.setVisibility(View.GONE);
		}

		View.OnClickListener listener = new ItemClickListener(position, tv, checkBox, et);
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
                    // Touching the input selects its row: the answer is set to an empty string and
                    // the other option's id and current text carry the choice. This reads
                    // getOther() on that item without a null check, so the last item is expected
                    // to have an other part.
                    case MotionEvent.ACTION_DOWN:
                        initialState = false;
                        selectedPosition = position;
                        // 点击输入框时改变提交的字段
                        callback.setOtherOptionId(items.get(position)
                                .getOther().getId());
                        callback.setOtherContent(et.getText().toString());
                        callback.setAnswer("");
                        if (!checkBox.isChecked()) {
                            checkBox.toggle();
                            initChecked();
                            getCheckedMap().put(position, true);
                            notifyDataSetChanged();
                        }
                        // Shows the soft keyboard and focuses the input so typing can start right
                        // after the touch.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        et.requestFocus();
                        break;
                    default:
                        break;
				}

				// Returning false lets the EditText handle the touch as well.
				return false;
			}
		});

		return view;
	}

	/**
	 * Caches a row's child views and the watcher attached to its EditText, so getView can detach
	 * it when the row is reused.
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
			// Any click ends the initial state and selects this row, so the next redraw checks it.
			initialState = false;
			selectedPosition = position;

			boolean flag;

			// For the input row flag ends false only when text is present, and the answer becomes
			// resolveText's result, which for an item with an other part is empty while the typed
			// text goes out as other content. For all other rows flag is true and the other fields
			// are cleared.
			if (position == items.size() - 1) {
				flag = false;

				et.requestFocus();
				callback.setAnswer("");
				if(AppUtils.isEmpty(et.getText().toString())){
					flag = true;
				}
				callback.setAnswer(resolveText(items.get(position), et));
			} else {
				flag = true;
				callback.setOtherOptionId("");
				callback.setOtherContent("");
				callback.setAnswer(items.get(position)
						.getValue());
			}

			// If the row was unchecked the map is reset; only for the input row with text is its
			// checkbox toggled and its map entry set, then every row is redrawn from
			// selectedPosition. An already checked input row just regains focus.
			if (!checkBox.isChecked()) {
				initChecked();
				if (!flag) {
					et.requestFocus();
					checkBox.toggle();
					getCheckedMap().put(position, true);
				}
				notifyDataSetChanged();
			} else {
				if(!flag) {
					et.requestFocus();
				}
			}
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
			// Non-empty text is copied into the hidden label, stored on the item and makes this
			// row the selection, with the answer taken from resolveText.
			if (s != null && !"".equals(s.toString())) {
				tv.setText(s.toString());
				items.get(position).setInputText(s.toString());
				initialState = false;
				selectedPosition = position;
				callback.setAnswer(resolveText(items.get(position),
						et));
				// Only the edit that first checks the row triggers a redraw; later keystrokes find
				// it already checked.
				if (!checkBox.isChecked()) {
					checkBox.toggle();
					initChecked();
					getCheckedMap().put(position, true);
					notifyDataSetChanged();
				}
			} else {
				// Emptying a checked input restores initialState, so the redraw shows no row
				// checked, and clears the answer and the other fields. Empty text on an unchecked
				// row changes nothing.
				if (checkBox.isChecked()) {
					initialState = true;
					callback.setOtherOptionId("");
					callback.setOtherContent("");
					callback.setAnswer("");
					checkBox.toggle();
					initChecked();
					getCheckedMap().put(position, false);
					notifyDataSetChanged();
				}
			}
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
