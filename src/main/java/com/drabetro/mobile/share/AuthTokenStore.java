/*
 * Keeps an OAuth token both in memory and in a properties file named config inside the app's
 * private config directory. A single instance is created on the first getInstance call and keeps
 * that first context. saveToken writes to memory and to the file. getTokenInfo rebuilds the
 * in-memory token from the file while it is still null.
 */
package com.drabetro.mobile.share;

import android.content.Context;

import com.drabetro.mobile.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AuthTokenStore {
	private Context context;
	private static AuthTokenStore instance;
	private OAuthToken token = null;
	/**
	 * Later calls return the same instance and ignore their context argument.
	 */
	public static AuthTokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new AuthTokenStore();
            instance.context = context;
        }
        return instance;
    }
	public void saveToken(String accessToken, String accessSecret, long expiresAt, String uid) {
		if (token == null) {
			token = new OAuthToken();
		}
		token.setUid(uid);
		token.setAccessToken(accessToken);
		token.setAccessSecret(accessSecret);
		token.setExpiresIn(expiresAt);
		// Each setter reloads the whole file, changes one key and rewrites the file, so saving a
		// token reads and writes it four times.
		setUid(uid);
		setAccessToken(accessToken);
		setAccessSecret(accessSecret);
		setExpiresIn(expiresAt);
	}
	public OAuthToken getTokenInfo() {
		// The token is rebuilt only when both the access token and the secret are stored.
		// Otherwise null is returned, and the file is read again on the next call.
		if(token == null) {
			if(!AppUtils.isEmpty(getAccessToken()) && !AppUtils.isEmpty(getAccessSecret())) {
				token = new OAuthToken();
				token.setAccessToken(getAccessToken());
				token.setAccessSecret(getAccessSecret());
				token.setExpiresIn(getExpiresIn());
				token.setUid(getUid());
			}
		}
		return token;
	}
	public String getProperty(String key) {
		String res = null;
		Properties props = loadProperties();
		if (props != null)
			res = props.getProperty(key);
		return res;
	}

	public void saveProperty(String key, String value) {
		Properties props = loadProperties();
		// loadProperties returns an empty set when the file is missing or unreadable, so the first
		// save creates the file holding only this key.
		props.setProperty(key, value);
		saveProperties(props);
	}
	public Properties loadProperties() {
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			File dir = context.getDir("config", Context.MODE_PRIVATE);
			fis = new FileInputStream(dir.getPath() + File.separator
					+ "config");
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	private void saveProperties(Properties props) {
		FileOutputStream fos = null;
		try {
			File dir = context.getDir("config", Context.MODE_PRIVATE);
			File conf = new File(dir, "config");
			fos = new FileOutputStream(conf);
			props.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}


	public String getAccessToken() {
		return getProperty("accessToken");
	}

	public void setAccessToken(String accessToken) {
		saveProperty("accessToken", accessToken);
	}

	public long getExpiresIn() {
		return TextUtil.toLong(getProperty("expiresIn"));
	}

	public void setExpiresIn(long expiresIn) {
		saveProperty("expiresIn", String.valueOf(expiresIn));
	}
	public String getUid() {
		return getProperty("uid");
	}

	public void setUid(String uid) {
		saveProperty("uid", uid);
	}
	public String getAccessSecret() {
		return getProperty("accessSecret");
	}

	public void setAccessSecret(String accessSecret) {
		saveProperty("accessSecret", accessSecret);
	}
}
