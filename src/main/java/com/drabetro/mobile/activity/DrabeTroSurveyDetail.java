/*
 * Shows one survey, fetched by the content id passed in the intent, builds an input view for each
 * of its fields and submits the answers. onCreate wires the views and stores a local record for
 * the id if none exists. It then starts a background load that replaces survey and posts message
 * 1, or message 5 on failure. Handler case 1 fills the header, sets started and hadStop from the
 * time window, and adds one child to addLayout per supported field. On submit, each child's tag is
 * read back as a ChoiceCallback and sent from a worker thread, which reports back through result
 * and messages 2 or 0.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ChoiceCallback;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.model.SurveyInfo;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.SignUpField;
import com.drabetro.mobile.model.SubmitResult;
import com.drabetro.mobile.cmsview.DrabeTroListView;
import com.drabetro.mobile.cmsview.DrabeTroListViewCombinEdit;
import com.drabetro.mobile.cmsview.EditItemView;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

public class DrabeTroSurveyDetail extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	private Button sendButton;
	private EditText controlEdit;
	private TextView titleView;
	private TextView joinTotalView, joinWhatView, endTimeView, descriptionView;

	private int contentId;

	private LinearLayout addLayout;
	private ProgressBar progressBar;

	/**
	 * Both flags are written only by handler case 1. Before the load finishes they keep these
	 * defaults, so submit is then stopped only by addLayout still being empty.
	 */
	private boolean hadStop = false;
	private boolean started = true;
	private ImageView topImage;

	private Activity activity;
	/**
	 * Starts as an empty SurveyInfo from onCreate and is replaced by LoadSurveyThread; later reads
	 * happen on the main thread after message 1.
	 */
	SurveyInfo survey;

	ArrayList<SignUpField> surveyFields;
	/**
	 * Written by the submit worker thread before it posts a message; handler cases 0 and 2 read it
	 * to choose between the server's text and a built-in string.
	 */
	SubmitResult result = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_survey_detail;
	}

	@Override
	public void onClick(View v) {

		// The description replaces the combined string, so the share uses only the description. If
		// reading the survey throws, newsInfo stays a single space.
		String newsInfo = " ";
		try {
			newsInfo = survey.getTitle() + "###" + survey.getUrl() + "###"
					+ survey.getDescription();
			newsInfo = survey.getDescription();
		} catch (Exception e) {
		}
		switch (v.getId()) {

		case R.id.signSendBtn:
			final UserInfo user = AppUtils.getUserInfo(activity);
			// when user is not login ,then jump to the login
			if (survey.getNeedLogin() == 1 && AppUtils.isEmpty(user.getToken())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.NotLogin));
				// The button labelled cancel only closes the dialog; the one labelled sure opens
				// the login screen with isRegistActivity 0.
				builder.setPositiveButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent loginIntent = new Intent();
								loginIntent.setClass(activity,
										DrabeTroLoginActivity.class);
								loginIntent.putExtra("isRegistActivity", 0);
								activity.startActivity(loginIntent);
								ShareNavUtils.applyTransition(activity, 0);
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Nothing is submitted in this case; after logging in the user must tap submit
				// again.
				break;
			}

			// judge whether the survey is available ,begining or not
			if (!started) {
				AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.SurveyAppNotStart));
				break;
			}
			if (hadStop) {
				AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.SurveyAppHadStop));
				break;
			}

			// No children means the load has not finished yet or the survey had no field of a
			// supported type.
			if (addLayout.getChildCount() == 0) {
				AppUtils.showAlert(activity, getString(R.string.WenXinTip),
						activity.getString(R.string.SurveyAppNotNull));
				break;
			}
			final ArrayList<ChoiceCallback> choices = new ArrayList<ChoiceCallback>();

			int count = addLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				// Every child added in handler case 1 is expected to carry its ChoiceCallback as
				// its tag.
				ChoiceCallback callback = (ChoiceCallback) addLayout
						.getChildAt(i).getTag();
				choices.add(callback);
			}
			if (choices.size() == 0) {
				AppUtils.showAlert(activity, getString(R.string.WenXinTip),
						activity.getString(R.string.SurveyAppNotNull));
				break;
			}
			if (!AppUtils.isNetworkAvailable(this)) {
				AppUtils.showAlert(activity, getString(R.string.WenXinTip),
						activity.getString(R.string.net_isnot_response)); // not
																			// net
				break;
			}
			// Only the first required field whose value and extra value are both empty is
			// reported, and the loop then stops, so one alert is shown. For example, a required
			// text field left blank sets mustNotNull and ends the loop at that index.
			boolean mustNotNull = false;
			int n = choices.size();
			for (int j = 0; j < n; j++) {
				if (choices.get(j).getRequired() == 1) {
					if (AppUtils.isEmpty(choices.get(j)
							.getValue())
							&& AppUtils.isEmpty(choices
									.get(j).getExtraValue())) {
						AppUtils.showAlert(activity, getString(R.string.WenXinTip),
								activity.getString(R.string.MustContentNotNull));
						mustNotNull = true;
					}
				}
				if (mustNotNull) {
					break;
				}
			}
			if (!mustNotNull) {
				// Disabling the button stops a second submit while the request runs; handler cases
				// 0 and 2 turn it back on.
				sendButton.setClickable(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							result = DrabeTro.getApiClient().submitSurvey(contentId,
									user.getToken(), choices);

							if (result.isSuccess()) {
								// Message 2 means the server accepted the answers; message 0 shows
								// the server's message, or the generic failure text if result is
								// null.
								AppUtils.sendMessage(handler, 2);

							} else {
								AppUtils.sendMessage(handler, 0);
							}
						} catch (ApiException e) {
							// shown as a failure with the generic text, not an earlier reply's
							result = null;
							AppUtils.sendMessage(handler, 0);
						}
					}
				}).start();

			}

			break;
		case R.id.cancel_btn:
			activity.finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
		case R.id.send_btn:
			// Sharing needs a content id from the intent and a non-null survey; the shared text
			// comes from newsInfo above.
			if (contentId == 0
					|| AppUtils.isNull(survey)) {
				AppUtils.showToast(activity, R.string.FuntionCantBeUsed);
				break;

			}
			AppUtils.showShare(activity, false, null, newsInfo,
					survey.getUrl(),
					survey.getThumb(),
					survey.getTitle());
			break;
		default:
			break;
		}

	}

	/**
	 * Message codes: 0 submit failed, 1 survey loaded, 2 submit succeeded, 3 no content id, 4 no
	 * network, 5 load failed or returned nothing. The handler is created along with the activity,
	 * so its messages run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The progress bar is hidden here as well, although the submit path never shows
				// it.
				sendButton.setClickable(true);
				progressBar.setVisibility(View.GONE);

				if (!AppUtils.isNull(result)) {
					AppUtils.showAlert(
							activity,
							activity.getString(R.string.WenXinTip),
							result.getMessage());
				} else {
					AppUtils.showAlert(activity, activity
							.getString(R.string.WenXinTip), activity
							.getString(R.string.SubmitFailure));
				}

				break;
			case 1:
				progressBar.setVisibility(View.GONE);

				// Survey times are in seconds, which is why the date below multiplies the end time
				// by 1000L.
				long startTime = survey.getStartTime();
				long endTime = survey.getEndTime();
				// get current time;
				long now = System.currentTimeMillis() / 1000;
				// Survey times are compared in seconds, so the clock is divided by 1000 above. A
				// start time of 0 means no start is set. When the start lies in the future,
				// started is set to false, and the submit path reads false as not yet open.
				if (survey.getStartTime() != 0 && now < startTime) {
					started = false;
					endTimeView.setText(getString(R.string.SurveyAppNotStart));
				}
				// Trace with now 1000: start 0 and end 2000 leave started true and show the
				// formatted end date. End 0 fails both this check (1000 <= 0) and the next one (0
				// != 0), so the end-time view keeps its layout text and the survey never counts as
				// stopped.
				if (started && now <= endTime) {
					endTimeView.setText(DateUtil
							.formatDate(new Date(
									survey.getEndTime()
											* 1000L))
							+ activity.getString(R.string.HadEnd));

				}
				// Setting hadStop here is what makes a later submit show the closed alert instead
				// of sending.
				if (started && now > endTime && 0 != endTime) {
					endTimeView.setText(activity
							.getString(R.string.SurveyAppHadStop));
					hadStop = true;
				}
				// The top image appears only when the survey has an image URL; otherwise it stays
				// hidden as set in onCreate.
				if (!AppUtils.isEmpty(survey.getImageUrl())) { 
					topImage.setVisibility(View.VISIBLE);
					AppUtils.displayImage(AppUtils.getImageLoader(), survey.getImageUrl(),
							topImage, AppUtils
									.getPlaceholder(R.drawable.slide_default));
				} else {

					topImage.setVisibility(View.GONE);
				}

				titleView.setText(survey.getTitle());
				joinTotalView.setText(survey.getJoinCount() + "");
				descriptionView.setText(survey.getDescription());
				titleView.setText(survey.getTitle());
				// One child view is appended to addLayout per field, in the server's order. Field
				// types other than the four handled below add no child, so they send no answer.
				surveyFields = survey.getFields();
				if (!AppUtils
						.isNull(surveyFields) && surveyFields.size() > 0) {
					int size = surveyFields.size();
					for (int i = 0; i < size; i++) {

						SignUpField field = surveyFields.get(i);
						String fieldType = field.getFieldType();
						if ("checkbox".equals(fieldType)) {
							// A checkbox field gets the combined list-and-edit view if any option
							// has a non-null getOther(). Otherwise it gets the plain list.
							// Checkboxes pass the field's getMaxSelect() and 0, while select and
							// radio pass 1 and 1.
							boolean hasCustomInput = false;
							int optionCount = field.getOptions().size();
							for (int j = 0; j < optionCount; j++) {
								if (!AppUtils.isNull(field.getOptions().get(j).getOther())) {
									hasCustomInput = true;
								}
							}

							if (hasCustomInput) {
								DrabeTroListViewCombinEdit itemView = new DrabeTroListViewCombinEdit(
										activity);
								itemView.showField(field,
										field.getMaxSelect(), 0);
								AppUtils.fixListViewHeight(itemView
										.getListView());
								addLayout.addView(itemView);
							} else {
								DrabeTroListView itemView = new DrabeTroListView(
										activity);
								itemView.showField(field,
										field.getMaxSelect(), 0);
								AppUtils.fixListViewHeight(itemView
										.getListView());
								addLayout.addView(itemView);
							}
						} else if ("select".equals(fieldType)
								|| "radio".equals(fieldType)) {

							boolean hasCustomInput = false;
							int optionCount = field.getOptions().size();
							for (int j = 0; j < optionCount; j++) {

								if (!AppUtils.isNull(field.getOptions().get(j).getOther())) {
									hasCustomInput = true;
								}
							}

							if (hasCustomInput) {
								DrabeTroListViewCombinEdit itemView = new DrabeTroListViewCombinEdit(
										activity);
								itemView.showField(field, 1, 1);
								AppUtils.fixListViewHeight(itemView
										.getListView());
								addLayout.addView(itemView);

							} else {
								DrabeTroListView itemView = new DrabeTroListView(
										activity);
								itemView.showField(field, 1, 1);
								AppUtils.fixListViewHeight(itemView
										.getListView());
								addLayout.addView(itemView);
							}

						} else if ("text".equals(fieldType)) {

							// Text fields build EditItemView with true and textarea fields with
							// false; both take the field through setActionSignUpField.
							EditItemView itemView = new EditItemView(activity,
									true);
							itemView.setActionSignUpField(field);
							addLayout.addView(itemView);

						} else if ("textarea".equals(fieldType)) { 
							EditItemView itemView = new EditItemView(activity,
									false);
							itemView.setActionSignUpField(field);
							addLayout.addView(itemView);

						}

					}
					// let the edittext is not focus
					InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
					// The keyboard is hidden through controlEdit's window token, and only when at
					// least one field was built.
					manager.hideSoftInputFromWindow(
							controlEdit.getWindowToken(), 0);
				}

				break;
			case 2:
				// On success the activity closes after the toast, using the same exit transition
				// as the back key.
				sendButton.setClickable(true);
				if (!AppUtils.isNull(result)) {

					AppUtils.showToast(activity, result.getMessage());
				} else {

					AppUtils.showToast(activity, activity
							.getString(R.string.SubmitSuccess));
				}
				activity.finish();
				ShareNavUtils.applyTransition(activity, 1);

				break;

			case 3:
				// Unlike message 5, this only shows a toast and leaves the screen open.
				AppUtils.showToast(activity,
						getString(R.string.wrong_data_null));
				break;
			case 4:
				AppUtils.showToast(activity, activity
						.getString(R.string.net_isnot_response));
				break;
			case 5:
				// Confirming the dialog also closes the activity, so a failed or empty load does
				// not leave a blank screen behind.
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(activity
						.getString(R.string.WenXinTip));
				dialog.setMessage(activity
						.getString(R.string.wrong_data_null));
				dialog.setPositiveButton(
						activity.getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								activity.finish();
								ShareNavUtils.applyTransition(activity, 1);

							}
						});
				dialog.create().show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy.
		ActivityRegistry.register(this);
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		ThemeIconUtils.applySecondaryThemeToView(activity,
				R.id.signSendBtn);

		// The placeholder keeps survey non-null for the click handlers until the real content
		// arrives.
		survey = new SurveyInfo();

		controlEdit = (EditText) findViewById(R.id.controlPut);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		final MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
		layout.setActivity(activity);
		layout.setEditText(controlEdit);

		TextView sendText = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(activity, cancelBtn,
				R.string.txicon_goback_btn);
		ThemeIconUtils.setIconText(activity, sendText,
				R.string.txicon_share_btn);

		sendText.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.signSendBtn);
		sendButton.setOnClickListener(this);
		sendButton
				.setText(getString(R.string.SubmitBaoliao));
		cancelBtn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.SurveyAppDetail));
		titleView = (TextView) findViewById(R.id.news_title);
		joinTotalView = (TextView) findViewById(R.id.jion_total);
		joinWhatView = (TextView) findViewById(R.id.jion_what);
		joinWhatView.setText(getString(R.string.jionSurvey));
		endTimeView = (TextView) findViewById(R.id.endtime);
		descriptionView = (TextView) findViewById(R.id.description_tv);
		addLayout = (LinearLayout) findViewById(R.id.survey_addLinearLayout);
		topImage = (ImageView) findViewById(R.id.top_image);
		topImage.setScaleType(ImageView.ScaleType.FIT_XY);
		topImage.setVisibility(View.GONE);
		// The top image fills the screen width at a 16:9 ratio; integer division rounds down, so a
		// width of 1080 gives a height of 9720 / 16 = 607.
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) topImage
				.getLayoutParams();
		layoutParams.height = DrabeTro.screenWidth * 9 / 16;
		layoutParams.width = DrabeTro.screenWidth;
		topImage.setLayoutParams(layoutParams);

		// A missing extra reads as 0, which leaves contentId at 0 and leads to message 3 below.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}

		// update newsdetailRecord;;

		if (contentId != 0) {
			// A record with type 0 and status 1 is inserted only if none exists yet for this id,
			// so reopening the survey does not duplicate it. The helper is closed right after.
			NewsDealRecord record = new NewsDealRecord();
			record.setContentId(contentId);
			record.setType(0);
			record.setStatus(1);
			NewsDealDBHelper dealDBHelper = new NewsDealDBHelper(this);
			if (!dealDBHelper.exists(contentId)) {
				dealDBHelper.insert(record);
			}
			dealDBHelper.close();
			if (AppUtils.isNetworkAvailable(this)) { // network available

				progressBar.setVisibility(View.VISIBLE);

				// The outer thread only starts LoadSurveyThread, which does the network work.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new LoadSurveyThread().start();
					}
				}).start();
			} else {
				// Without a network the survey is not requested and the page stays empty apart
				// from a toast.
				AppUtils.sendMessage(handler, 4);// net
			}
		} else {
			AppUtils.sendMessage(handler, 3); // have no defenized parameters
		}

	}

	/**
	 * An inner, non-static class, so the survey and handler it uses are the activity's own fields.
	 */
	public class LoadSurveyThread extends Thread {
		@Override
		public void run() {
			try {
				// Replaces the placeholder survey. An exception is shown like an empty response
				// (message 5), which closes the screen.
				survey = DrabeTro.getApiClient().getSurveyContent(contentId);

				if (!AppUtils.isNull(survey)) {
					AppUtils.sendMessage(handler, 1);
				} else {
					AppUtils.sendMessage(handler, 5); // have no field;;;
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 5);
			}
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the exit transition; other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish is called before applyTransition so the transition applies to this screen's
			// exit.
			this.finish();
			ShareNavUtils.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng's onPause and onResume are paired in the two lifecycle methods so the analytics
		// library can track time spent on this page.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
