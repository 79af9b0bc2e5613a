/*
 * Handles a tapped push notification on a background thread, acting only when the intent's action
 * equals the package name. If this app's task is in front and a model id is set, it marks the item
 * read and opens the detail view. If the task is lower in the recent-task list, it either opens
 * the detail or brings that task's top activity forward. If no task is listed or the app is not
 * running, it starts the launcher activity after passing the ids to AppUtils.dispatchArticle.
 */
package com.drabetro.mobile.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;

import java.util.List;

/**
 * Receives push notification click events.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// onReceive returns at once; the new thread reads and then changes the broadcast's own
		// intent.
		new Thread() {
			@Override
			public void run() {
				// Missing extras read as 0, and a 0 model id never reaches openDetailByType in any
				// branch.
				int contentid = intent.getIntExtra("contentid", 0);
				int modelid = intent.getIntExtra("modelid", 0);
				if (intent.getAction().equals(context.getPackageName())) {
					if (AppUtils.isAppRunning(context)) {
						ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
						// Index 0 is the most recent task, so this first check asks whether the
						// app is in front; at most 20 tasks are examined.
						List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(20);
						if (context.getPackageName().equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
							if (modelid != 0) {
								ChannelDao.updateContentStatus(context, 1, contentid);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ShareNavUtils.openDetailByType(context, intent, modelid);
							}
						} else {
							// look for a task of this app further down the stack
							int size = runningTaskInfos.size();
							String topActivity = "";
							boolean isExistInStack = false;
							// The search stops at the first match, so topActivity holds the top
							// activity class of the most recent task of this package.
							for (int i = 0; i < size; i++) {
								if (context.getPackageName().equals(runningTaskInfos.get(i).topActivity.getPackageName())) {
									topActivity = runningTaskInfos.get(i).topActivity.getClassName();
									isExistInStack = true;
									break;
								}
							}
							if (isExistInStack) {
								if (modelid != 0) {
									ChannelDao.updateContentStatus(context, 1, contentid);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									ShareNavUtils.openDetailByType(context, intent, modelid);

								} else {
									try {
										intent.setAction(Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_LAUNCHER);
										// Turns the intent into a launcher intent aimed at the
										// found top activity class, so with REORDER_TO_FRONT that
										// activity in the existing task is moved to the front.
										intent.setComponent(new ComponentName(context, Class.forName(topActivity)));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										context.startActivity(intent);
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}

								}
							} else {
								// This local intent shadows the broadcast one. The item is flagged
								// true only when both ids are non-zero; for example, contentid 5
								// with modelid 0 gives false.
								Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								if (contentid != 0 && modelid != 0) {
									AppUtils.dispatchArticle(context, new NewsArticle(contentid, modelid, true));
								} else {
									AppUtils.dispatchArticle(context, new NewsArticle(contentid, modelid, false));
								}

								context.startActivity(intent);
							}
						}
					} else {
						// Same launch path as when no task of this app is listed.
						Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (contentid != 0 && modelid != 0) {
							AppUtils.dispatchArticle(context, new NewsArticle(contentid, modelid, true));
						} else {
							AppUtils.dispatchArticle(context, new NewsArticle(contentid, modelid, false));
						}
						context.startActivity(intent);
					}
				}
			};
		}.start();
	}
}
