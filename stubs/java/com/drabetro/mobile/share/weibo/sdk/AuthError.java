// Stands in for the Sina weibo SDK's authorization error: why a sign-in was refused.
package com.drabetro.mobile.share.weibo.sdk;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
