package com.drabetro.mobile.share;

/**
 * A stored weibo authorization: access token and secret, expiry time (ms) and user id.
 */
public class OAuthToken {
	/**
	 * Every field starts null or 0, the same state clear() leaves, until a setter runs.
	 */
	private String accessToken;
	private String accessSecret;
	/**
	 * Expiry time in milliseconds; 0 means none is set.
	 */
	private long expiresIn;
	private String uid;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/** Empties this token object; the saved properties stay as they are. */
	public void clear() {
		accessToken = null;
		accessSecret = null;
		expiresIn = 0;
		uid = null;
	}
}
