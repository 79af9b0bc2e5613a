package com.drabetro.mobile.activity;

import android.content.Intent;

/**
 * The tip (baoliao) screen as a bottom tab: in tab mode its pickers are started from the tab host,
 * which hands their results back here.
 */
public class DrabeTroBaoLiaoNew extends DrabeTroBaoLiao {

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}
}
