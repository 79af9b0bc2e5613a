/*
 * Sends a GET whose query holds the uri's own parameters followed by those added with addParam,
 * and returns the reply text through readResponse.
 */
package com.drabetro.mobile.http;

import android.net.Uri;

import com.drabetro.mobile.exception.HttpErrorException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request: every parameter goes into the query string after the uri's own ones.
 */
public class HttpRequestBuilder extends RequestBuilder {

    @Override
    public String send() throws IOException, HttpErrorException {
        // This is the builder stored for this thread, and the parameters are appended to it in
        // place, so the next request needs a fresh builder from setUri.
        Uri.Builder builder = getUri();
        for (String[] p : getParams()) {
            builder.appendQueryParameter(p[0], p[1]);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return readResponse(conn);
    }
}
