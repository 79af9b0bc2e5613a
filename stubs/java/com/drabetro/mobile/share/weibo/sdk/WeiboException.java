// Stands in for the Sina weibo SDK's request error: the service's error code and message
// (20019: the same text was already posted).
package com.drabetro.mobile.share.weibo.sdk;

public class WeiboException extends Exception {
    private final int errorCode;

    public WeiboException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
