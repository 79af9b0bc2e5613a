/*
 * Builds and posts a notification for one push message text. The text is parsed as JSON into a
 * PushPayload, and its content and model ids go into a broadcast intent addressed to the app's
 * package. The message is also written to a file together with app version details. A payload
 * already stored is not shown again, and when any step fails the intent is addressed to
 * NotificationReceiver by class.
 */
package com.drabetro.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.NotificationCompat;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.PushPayload;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows a notification for a received push message.
 */
public class PushNotifier {

	Notification notification;
	private NotificationManager notificationManager;
	private Map<String,String> appInfo = new HashMap<String, String>();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Static, so it outlives each instance. It serves as the PendingIntent request code, which
	 * gives each content id its own pending intent; a failed parse reuses the last good id.
	 */
	private static int lastContentId = 0;
	
	/**
	 * Fills appInfo for saveLog. A null versionName is stored as the text "null", and a lookup
	 * failure leaves the map unchanged.
	 */
	public void collectAppInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				appInfo.put("pagename", pi.packageName);
				appInfo.put("versionName", versionName);
				appInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	/**
	 * Writes the appInfo lines followed by the raw message to a second-stamped file, only when
	 * external storage is mounted, and returns null on any write error. The name is built before
	 * the mount check, so it is returned even when nothing was written.
	 */
	private String saveLog(String messageText){
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : appInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		sb.append(messageText);
		String fileName = null;
		try {
			fileName = "crash-" + dateFormat.format(new Date()) + ".txt";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = "" + Environment.getExternalStorageDirectory() + "/mobile/pushInfo/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// write information to SD card
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
		} catch (Exception e) {
			fileName = null;
		}
		return fileName;
	}

	public void showNotification(Context context, String messageText) {
		AppUtils.log("messageText " + messageText);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		String appname = context.getString(R.string.app_name);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		boolean shouldNotify = true;
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle(appname);
		builder.setContentText(messageText);
		// The action is the package name, which NotificationReceiver checks before doing anything.
		Intent intent = new Intent(context.getPackageName()).setPackage(context.getPackageName());
		try {
			JSONObject msg = new JSONObject(messageText);
			collectAppInfo(context);
			saveLog(messageText);
			PushPayload pushPayload = new PushPayload(msg);
			pushPayload.parseFields();
			pushPayload.validate();
			intent.putExtra("offlilne", false);
			intent.putExtra("contentid", pushPayload.getContentId());
			intent.putExtra("modelid", pushPayload.getModelId());
			PushNotifier.lastContentId = pushPayload.getContentId();
			pushPayload.setStatus(1);
			// check duplication
			if (!ChannelDao.isPushSaved(context, pushPayload)) {
				ChannelDao.savePush(context, pushPayload);
			} else {
				shouldNotify = false;// repeat push
			}

		} catch (Exception e) {
			// On any parse or validation failure a tap still reaches NotificationReceiver, which
			// opens the app.
			intent.setClass(context, NotificationReceiver.class);// exception occurred
		}
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// request code, so a repeated content id taps through with the newest intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PushNotifier.lastContentId, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		
		notification = builder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;  
		notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = R.drawable.icon;
		notification.when = System.currentTimeMillis();
		if (shouldNotify) {
			// Fixed id 0: each new notification replaces the one shown before it.
			notificationManager.notify(0, notification);
		}
	}
}
