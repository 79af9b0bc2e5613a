// Stands in for the Changyan comment SDK's SubmitResp: the answer of a comment submit (the new comment's id).
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {

    public long id;
}
