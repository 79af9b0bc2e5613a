// Stands in for the Sina weibo SDK's access token: token, secret and absolute expiry time (ms).
package com.drabetro.mobile.share.weibo.sdk;

public class WeiboAccessToken {
    private final String token;
    private final String secret;
    private long expiresAt;

    public WeiboAccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    /** Expiry given as seconds from now (as the service answers it). */
    public void setExpiresIn(String seconds) {
        expiresAt = System.currentTimeMillis() + Long.parseLong(seconds) * 1000;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
