// Stands in for the Changyan comment SDK's AccountInfo: the user signed in to Changyan.
package com.sohu.cyan.android.sdk.entity;

public class AccountInfo {

    /** The user's id on the site's own side (here: the share platform's user id). */
    public String isv_refer_id;

    public String nickname;
}
