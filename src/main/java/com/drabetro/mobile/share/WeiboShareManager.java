/*
 * Shares, reposts, comments and follows on Sina Weibo through one WeiboApi, keeping all state in
 * static fields. Each action method records the activity and its pending values, checks the stored
 * token and the text, calls the API and sends a result code to resultHandler, which shows a toast
 * in the recorded activity. A missing or expired token yields code 4 or 5, and the handler then
 * reruns authorization with the pending values. After authorization, the new token is stored in
 * memory and in AuthTokenStore, the call chosen by the type runs on a worker thread, and code 20
 * goes to the caller's handler.
 */
package com.drabetro.mobile.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.PlatformAccount;
import com.drabetro.mobile.share.weibo.sdk.AuthError;
import com.drabetro.mobile.share.weibo.sdk.AuthListener;
import com.drabetro.mobile.share.weibo.sdk.WeiboAccessToken;
import com.drabetro.mobile.share.weibo.sdk.WeiboApi;
import com.drabetro.mobile.share.weibo.sdk.WeiboException;
import com.drabetro.mobile.util.AppUtils;

public class WeiboShareManager {
	/**
	 * Created by initSdk; it stays null until the first action or authorization call.
	 */
	private static WeiboApi weiboApi = null;
	/**
	 * Set only by a finished authorization or by setToken; while it is null every action reports
	 * code 4.
	 */
	private static WeiboAccessToken accessToken = null;
	// Image URL
	private static String pendingImage = null;
	// Share, repost or comment text
	private static String pendingText = null;
	// Share type of the pending call: 0 share, 1 repost, 2 comment, 10 follow
	private static int pendingType = 0;
	// current activity
	private static Activity activity = null;
	/**
	 * Dismissed by resultHandler on every message when it is set; this class never creates it.
	 */
	public static ProgressDialog progressDialog = null;
	/**
	 * Holds the target id for repost, comment and follow, and resultHandler passes it back as the
	 * id when it retries authorization.
	 */
	public static String pendingTitle = null;
	/**
	 * Cleared at the start of each authorization and set from the outcome of the call that follows
	 * it.
	 */
	private static boolean shareSucceeded = false;
	
	/**
	 * Turns the result codes sent by the share methods into toasts shown in the last stored
	 * activity. Codes 4 and 5 also restart authorization for the pending call, with its text, image
	 * and id.
	 */
	public static Handler resultHandler  = new Handler() {
		// The handler is bound to the looper of the thread that first loaded this class, so codes
		// sent from the worker thread are handled there. Every code dismisses the dialog first,
		// including codes with no case, which show nothing.
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null)
				progressDialog.dismiss();
			switch (msg.what) {
				case 0: {
					Toast.makeText(activity,
							activity.getString(R.string.OAUTH_ERROR), Toast.LENGTH_SHORT)
							.show();
					break;
				}
				case 1: {
					Toast.makeText(activity,
							activity.getString(R.string.OAUTH_RequestToken_ACCESS),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 2: {
					Toast.makeText(activity,
							activity.getString(R.string.OAUTH_RequestToken_ERROR),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 3: {
					Toast.makeText(activity,
							activity.getString(R.string.OAUTH_AccessToken_ACCESS),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 4: {
					Toast.makeText(activity,
							activity.getString(R.string.OAUTH_AccessToken_ERROR),
							Toast.LENGTH_SHORT).show();
					// Retries with pendingTitle as the id and null in place of the caller's
					// handler; code 5 below does the same.
					authorizeAndShareTo(activity, pendingText, pendingImage, pendingType, pendingTitle, null);
					break;
				}
				case 5: {
					Toast.makeText(activity,
							activity.getString(R.string.OAUTH_AccessToken_SXPIRED),
							Toast.LENGTH_SHORT).show();
					authorizeAndShareTo(activity, pendingText, pendingImage, pendingType, pendingTitle, null);
					break;
				}
				case 7: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_Message_NULL),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 8: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_Message_LONG),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 9: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_Share_Success),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 10: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_Share_Error),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 11: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_Share_Repeat),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 12: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_repost_Success),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 13: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_repost_Error),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 14: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_Comment_Success),
							Toast.LENGTH_SHORT).show();
				break;
				}
				case 15: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_Comment_Error),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 16: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_Listen_Success),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 17: {
					Toast.makeText(activity,
							activity.getString(R.string.Weibo_Listen_Error),
							Toast.LENGTH_SHORT).show();
					break;
				}
				default:
				break;
			}
		}
	};
	/**
	 * Returns 6 when the text may be posted, 7 when it is empty and 8 when it is longer than 140
	 * chars. For example, 141 chars gives 8 and exactly 140 gives 6. Callers go ahead only on 6
	 * and send any other code to resultHandler.
	 */
	public static int checkTextLength(String text) {
		int messageCode = 6;
		if (AppUtils.isEmpty(text)) {
			messageCode = 7;
		} else if (text.length() > 140) {
			messageCode = 8;
		}
		return messageCode;
	}
	/**
	 * Same as authorizeAndShareTo, with no image.
	 */
	public static void authorizeAndShare(Activity activity, String text,
			int shareType, String id, Handler mHandlerPost) {
		authorizeAndShareTo(activity, text, null, shareType, id, mHandlerPost);
	}
	public static void authorizeAndShareTo(final Activity activity, final String text,
			String imgUrl, final int shareType, final String id,
			final Handler mHandlerPost) {
		// Cleared before authorizing, so isShareSucceeded reads false until the chosen call
		// finishes.
		shareSucceeded = false;
		setShareSucceeded(shareSucceeded);
		// Stored for the toasts in the auth callbacks and in resultHandler.
		WeiboShareManager.activity = activity;
		if (isSdkNotInitialized()) {
			initSdk(activity);
		}
		weiboApi.authorize(activity, new AuthListener() {
			@Override
			public void onComplete(final Bundle values) {
				// Token storage and the network call run off the callback's thread, and their
				// results come back through resultHandler and the caller's handler.
				new Thread(new Runnable() {
					@Override
					public void run()  {
						try {
							String token = values.getString("access_token");
							String expiresIn = values.getString("expires_in");
							String uid = values.getString("uid");
							AppSettings settings = AppUtils.getAppSettings(activity);
							PlatformAccount account = AppSettings.getPlatformAccount(settings, "SinaWeibo");
							// The secret paired with the token is the configured app secret, not a
							// value from the auth response.
							accessToken = new WeiboAccessToken(token, account.getAppSecret());
							accessToken.setExpiresIn(expiresIn);
							AuthTokenStore.getInstance(activity).saveToken(accessToken.getToken(), accessToken.getSecret(), accessToken.getExpiresAt(), uid);
							// Each code posts the text and id passed in.
							switch (shareType) {
								case 0:
									shareSucceeded = shareStatus(activity, text, null);
									break;
								case 1:
									shareSucceeded = repostStatus(activity, text, id);
									break;
								case 2:
									shareSucceeded = commentStatus(activity, text, id);
									break;
								case 10:
									shareSucceeded = followUser(activity, id);
									break;
								// Any other type only stores the token and still sends code 20.
								default:
									break;
							}
							setShareSucceeded(shareSucceeded);
							// Sent after setShareSucceeded, so the caller can read
							// isShareSucceeded when code 20 arrives. An exception earlier in this
							// block skips it.
							AppUtils.sendMessage(mHandlerPost, 20);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			@Override
			public void onAuthError(AuthError e) {
				// Auth errors and exceptions are only toasted; the pending call is not retried.
				Toast.makeText(WeiboShareManager.activity, "授权失败 : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			@Override
			public void onException(WeiboException e) {
				Toast.makeText(WeiboShareManager.activity, "授权异常 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCancel() {
				
			}
			
		});
	}
	/**
	 * Called from each entry point while weiboApi is null. It reads the app key, secret and
	 * redirect URL from the SinaWeibo account in the app settings.
	 */
	public static void initSdk(Context context) {
		weiboApi = WeiboApi.getInstance();
		AppSettings settings = AppUtils.getAppSettings(context);
		PlatformAccount account = AppSettings.getPlatformAccount(settings, "SinaWeibo");
		String appKey = account.getAppKey();
		String appSecret = account.getAppSecret();
		String redirectURL = account.getRedirectUrl();
		weiboApi.setAppCredentials(appKey, appSecret);
		weiboApi.setRedirectUrl(redirectURL);
	}
	/**
	 * The third argument goes to setExpiresAt, and the action methods compare getExpiresAt with
	 * System.currentTimeMillis, so it is treated as an absolute time in milliseconds.
	 */
	public static void setToken(String token, String tokenSecret,
			long expires_in) {
		accessToken = new WeiboAccessToken(token, tokenSecret);
		accessToken.setExpiresAt(expires_in);
	}
	
	public static void setShareSucceeded(boolean succeeded) {
		shareSucceeded = succeeded;
	}
	
	public static boolean isShareSucceeded() {
		return shareSucceeded;
	}

	/**
	 * Follows the given name through weiboApi.postStatus with the uid from AuthTokenStore. It
	 * reports 16 on success, 11 on a repeat error and 17 otherwise.
	 */
	public static boolean followUser(Activity activity, String name) {
		boolean result = false;
		WeiboShareManager.activity = activity;
		WeiboShareManager.pendingTitle = name;
		WeiboShareManager.pendingType = 10;
		if (isSdkNotInitialized()) {
			initSdk(activity);
		}
		Message msg = new Message();
		msg.what = 17;
		// Check order shared by every action method: no token gives 4, an expiry earlier than now
		// gives 5, and resultHandler restarts authorization for both.
		if (accessToken == null) {
			msg.what = 4;
			resultHandler.sendMessage(msg);
		} else if (accessToken.getExpiresAt() < System.currentTimeMillis()) {
			msg.what = 5;
			resultHandler.sendMessage(msg);
		} else {
			try {
				// getTokenInfo returns null when no token was saved, and the resulting exception
				// falls to the generic catch, leaving code 17.
				String uid = AuthTokenStore.getInstance(activity)
						.getTokenInfo().getUid();
				weiboApi.postStatus(activity, accessToken.getToken(),
						accessToken.getSecret(), uid, name);
				msg.what = 16;
				result = true;
			} catch (WeiboException e) {
				
				// Error code 20019 or a message containing "repeat" switches to code 11; other API
				// errors keep the failure code set earlier.
				if (e.getErrorCode() == 20019 || e.getMessage().contains("repeat")) {
					msg.what = 11;
				}
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			resultHandler.sendMessage(msg);
		}
		return result;
	}

	/**
	 * Posts the text as a new status and reports 9 on success, 11 on a repeat error and 10
	 * otherwise. Text failing checkTextLength sends 7 or 8 and returns false without calling the
	 * API.
	 */
	public static boolean shareStatus(Activity activity, String text, String imgUrl) {
		boolean result = false;
		WeiboShareManager.activity = activity;
		WeiboShareManager.pendingText = text;
		WeiboShareManager.pendingImage = imgUrl;
		WeiboShareManager.pendingType = 0;
		if (isSdkNotInitialized()) {
			initSdk(activity);
		}
		Message msg = new Message();
		msg.what = 10;
		if (accessToken == null) {
			msg.what = 4;
			resultHandler.sendMessage(msg);
		} else if (accessToken.getExpiresAt() < System.currentTimeMillis()) {
			msg.what = 5;
			resultHandler.sendMessage(msg);
		} else {
			int messageCode = checkTextLength(text);
			if(messageCode != 6) {
				msg.what = messageCode;
				resultHandler.sendMessage(msg);
				return result;
			}
			try {
				weiboApi.shareStatus(activity,
						accessToken.getToken(), accessToken.getSecret(), pendingText);
				msg.what = 9;
				result = true;
			} catch (WeiboException e) {
				if (e.getErrorCode() == 20019 || e.getMessage().contains("repeat")) {
					msg.what = 11;
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			resultHandler.sendMessage(msg);
		}
		return result;
	}

	/**
	 * Reposts the status with the given id along with the text; it reports 12 on success, 11 on a
	 * repeat error and 13 otherwise.
	 */
	public static boolean repostStatus(Activity activity, String text, String id, String imgUrl) {
		boolean result = false;
		WeiboShareManager.activity = activity;
		WeiboShareManager.pendingText = text;
		WeiboShareManager.pendingImage = imgUrl;
		WeiboShareManager.pendingTitle = id;
		WeiboShareManager.pendingType = 1;
		if (isSdkNotInitialized()) {
			initSdk(activity);
		}
		Message msg = new Message();
		msg.what = 13;
		if (accessToken == null) {
			msg.what = 4;
			resultHandler.sendMessage(msg);
		} else if (accessToken.getExpiresAt() < System.currentTimeMillis()) {
			msg.what = 5;
			resultHandler.sendMessage(msg);
		} else {
			int messageCode = checkTextLength(text);
			if (messageCode != 6) {
				msg.what = messageCode;
				resultHandler.sendMessage(msg);
				return result;
			}
			try {
				weiboApi.repostStatus(activity,
						accessToken.getToken(), accessToken.getSecret(), pendingText, id);
				msg.what = 12;
				result = true;
			} catch (WeiboException e) {		
				if (e.getErrorCode() == 20019 || e.getMessage().contains("repeat")) {
					msg.what = 11;
				}
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			resultHandler.sendMessage(msg);
		}
		return result;
	}

	/**
	 * True until initSdk has run once.
	 */
	public static boolean isSdkNotInitialized() {
		return weiboApi == null;
	}

	public static boolean shareText(Activity activity, String text) {
		return shareStatus(activity, text, null);
	}

	/**
	 * Comments on the status with the given id; it reports 14 on success, 11 on a repeat error and
	 * 15 otherwise. It leaves pendingImage as it was.
	 */
	public static boolean commentStatus(Activity activity, String text,
			String id) {
		boolean result = false;
		WeiboShareManager.activity = activity;
		WeiboShareManager.pendingText = text;
		WeiboShareManager.pendingTitle = id;
		WeiboShareManager.pendingType = 2;
		if (isSdkNotInitialized()) {
			initSdk(activity);
		}
		Message msg = new Message();
		msg.what = 15;
		if (accessToken == null) {
			msg.what = 4;
			resultHandler.sendMessage(msg);
		} else if (accessToken.getExpiresAt() < System.currentTimeMillis()) {
			msg.what = 5;
			resultHandler.sendMessage(msg);
		} else {
			int messageCode = checkTextLength(text);
			if (messageCode != 6) {
				msg.what = messageCode;
				resultHandler.sendMessage(msg);
				return result;
			}
			try {
				weiboApi.commentStatus(activity,
						accessToken.getToken(), accessToken.getSecret(), pendingText, id);
				msg.what = 14;
				result = true;
			} catch (WeiboException e) {
				
				if (e.getErrorCode() == 20019 || e.getMessage().contains("repeat")) {
					msg.what = 11;
				}
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			resultHandler.sendMessage(msg);
		}
		return result;
	}
	/**
	 * The three-argument form, with no image.
	 */
	public static boolean repostStatus(Activity activity, String text, String id) {
		return repostStatus(activity, text, id, null);
	}
}
