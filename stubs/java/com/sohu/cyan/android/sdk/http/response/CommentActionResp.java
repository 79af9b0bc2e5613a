// Stands in for the Changyan comment SDK's CommentActionResp: the answer of a comment action (the comment's new count).
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {

    public int count;
}
