/*
 * An activity that edits one personal-information field, picked by matching the "type" intent
 * extra against string resources for user name, phone, QQ or address. It pre-fills the field from
 * the "name" extra and sets the keyboard type and hint for that field. On confirm it checks the
 * text, writes it back into the launching intent under "name" and sets a result code that differs
 * per field. Cancel, confirm and the back key each finish the activity with the same transition.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

/**
 * Change personal information page.
 */
public class DrabeTroCenterChange extends DrabeTroAbscractActivity implements View.OnClickListener {
	private String inputValue;
	private EditText inputEdit;
	private Button sendButton;
	private String infoType;
	/**
	 * One Toast is reused for every message: later calls only change its text, so a new message
	 * replaces the old one instead of queuing. It is cancelled before each finish.
	 */
	private Toast toast;
	private Activity activity;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_center_change;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		activity = DrabeTroCenterChange.this;

		// Created once with empty text and centred; the validation branches in onClick fill in the
		// message.
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		ThemeIconUtils.applyTitleBarTheme(activity);
		initViews();
	}

	private void initViews() {
		inputEdit = (EditText) findViewById(R.id.new_change_et);

		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setText(getString(R.string.sure));
		sendButton.setOnClickListener(this);

		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);

		// Any exception from the keyboard toggle, the layout cast or the icon setup is swallowed,
		// so the title, pre-fill and input-type setup below still run.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			MyRelativeLayout layout=(MyRelativeLayout)findViewById(R.id.all_layout);
			layout.setActivity(activity);
			layout.setEditText(inputEdit);

			ThemeIconUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		} catch (Exception e) {
		}

		TextView titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.changeUserInfo));


		// "name" carries the current value to edit. "type" is a display label: it becomes the
		// title and is compared below with string resources to pick the field.
		inputValue = getIntent().getStringExtra("name");
		infoType = getIntent().getStringExtra("type");

		if (!AppUtils.isEmpty(inputValue)) {
			inputEdit.setText(inputValue);
		}
		if (!AppUtils.isEmpty(infoType)) {
			titleView.setText(infoType);
		}
		// When there is text, the cursor goes to its end; when the field is empty, it selects all
		// on focus instead.
		if (inputEdit.getText().length() != 0) {

			inputEdit.setSelection(inputEdit.getText().length());
		} else {
			inputEdit.setSelectAllOnFocus(true);
		}

		inputEdit.setCursorVisible(false);// disable cursor.

		// input type and hint depend on the edited field
		if (infoType.equals(getString(R.string.userName)) ) {
			inputEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
			inputEdit.setHint(getString(R.string.userName));

		} else if (infoType.equals(getString(R.string.userphone))) {
			inputEdit.setRawInputType(InputType.TYPE_CLASS_PHONE);
			inputEdit.setHint(getString(R.string.userPhone));

		} else if (infoType.equals(getString(R.string.userqq))) {
			inputEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			inputEdit.setHint(getString(R.string.QQinfo));

		} else if (infoType.equals(getString(R.string.useraddrass))) {
			inputEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
			inputEdit.setHint(getString(R.string.useraddrass));
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
			case R.id.cancel_btn:
				// The keyboard is hidden before finishing. The cancel path sets no result.
				imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //dismiss input method
				toast.cancel();
				activity.finish();
				ShareNavUtils.applyTransition(activity, 1);
				break;

			case R.id.send_btn:
				// The launching intent is reused as the result, so the caller gets its own extras
				// back with "name" replaced by the new text.
				Intent resultIntent = activity.getIntent();
				String str = inputEdit.getText().toString();
				// The result code tells the caller which field changed: name 9999, phone 9998, QQ
				// 9997, address 9996. On bad input a branch focuses the field, shows a message and
				// returns without finishing. For example, a phone value that fails isValidPhone
				// leaves the page open for correction.
				if (infoType.equals(getString(R.string.userName))) {
					if (AppUtils.isEmpty(str)) {
						inputEdit.requestFocus();
						toast.setText(activity.getString(R.string.userNameNotNull));
						toast.show();
						return;
					} else {
						resultIntent.putExtra("name", str);
						activity.setResult(9999, resultIntent);
					}
				} else if (infoType.equals(getString(R.string.userphone))) {
					if (AppUtils.isEmpty(str)) {
						inputEdit.requestFocus();
						toast.setText(activity.getString(R.string.BaolliaoAppPhoneNotNull));
						toast.show();
						return;
					} else if (!AppUtils.isValidPhone(str)) {
						inputEdit.requestFocus();
						toast.setText(activity.getString(R.string.BaolliaoAppPhoneNotillegal));
						toast.show();
						return;
					} else {
						resultIntent.putExtra("name", str);
						activity.setResult(9998, resultIntent);
					}
				} else if (infoType.equals(getString(R.string.userqq))) {
					if (AppUtils.isEmpty(str)) {
						inputEdit.requestFocus();
						toast.setText(activity.getString(R.string.QQNotNull));
						toast.show();
						return;
					} else if (!AppUtils.isValidQq(str)) {
						inputEdit.requestFocus();
						toast.setText(activity.getString(R.string.QQNotIlleage));
						toast.show();
						return;
					} else {
						resultIntent.putExtra("name", str);
						activity.setResult(9997, resultIntent);
					}
				} else if (infoType.equals(getString(R.string.useraddrass))) {
					if (AppUtils.isEmpty(str)) {
						inputEdit.requestFocus();
						toast.setText(activity.getString(R.string.useraddrassNotNull));
						toast.show();
						return;
					} else {
						resultIntent.putExtra("name", str);
						activity.setResult(9996, resultIntent);
					}
				}
				// If the type matched no branch, no result is set, but the activity still closes.
				toast.cancel();
				imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //dismiss input method
				activity.finish();
				ShareNavUtils.applyTransition(activity, 1);

				break;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true), so the default handling does not run. The page
        // closes with the same transition as cancel, but sets no result and does not explicitly
        // hide the keyboard.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            toast.cancel();
            finish();
			ShareNavUtils.applyTransition(activity, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
