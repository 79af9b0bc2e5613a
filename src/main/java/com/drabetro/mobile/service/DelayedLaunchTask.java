/*
 * When a Timer fires it, marks the pushed item read, puts its content and model ids on the given
 * intent and opens the matching detail view. The context and intent are held from construction
 * until that moment.
 */
package com.drabetro.mobile.service;

import android.content.Context;
import android.content.Intent;

import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;

import java.util.TimerTask;

/**
 * Opens the detail view of a pushed content item when the timer fires.
 */
public class DelayedLaunchTask extends TimerTask {

	private Context context;
	private Intent intent;
	private int modelid;
	private int contentid;

	public DelayedLaunchTask(Intent intent, Context context, int modelid, int contentid) {
		this.context = context;
		this.intent = intent;
		this.modelid = modelid;
		this.contentid = contentid;
	}

	@Override
	public void run() {
		// With a model id of 0 the run does nothing, not even the read update.
		if (modelid != 0) {
			// make push notification "read"
			ChannelDao.updateContentStatus(context, 1, contentid);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("contentid", contentid);
			intent.putExtra("modelid", modelid);
			AppUtils.dispatchArticle(context, new NewsArticle(0, 0, false));
			ShareNavUtils.openDetailByType(context, intent, modelid);

		}
	}
}
