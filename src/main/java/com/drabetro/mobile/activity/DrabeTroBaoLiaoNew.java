package com.drabetro.mobile.activity;

/**
 * The tip (baoliao) screen as a bottom tab: in tab mode its pickers are started from the tab host,
 * which hands their results back to its onActivityResult.
 */
public class DrabeTroBaoLiaoNew extends DrabeTroBaoLiao {
}
