// Stands in for the Changyan comment SDK's TopicLoadResp: the answer of loadTopic.
package com.sohu.cyan.android.sdk.http.response;

public class TopicLoadResp {

    public long topic_id;
}
