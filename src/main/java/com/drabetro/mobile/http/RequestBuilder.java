package com.drabetro.mobile.http;

import android.net.Uri;

import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A request built in three steps: setUri, addParam for each parameter, send. The uri and the
 * parameters are kept per thread, so one shared builder serves concurrent callers.
 */
public abstract class RequestBuilder {
    /**
     * Milliseconds: 15 s to connect and 30 s to read.
     */
    protected static final int CONNECT_TIMEOUT = 15000;
    protected static final int READ_TIMEOUT = 30000;

    /**
     * A thread that never called setUri gets null from getUri.
     */
    private final ThreadLocal<Uri.Builder> uri = new ThreadLocal<Uri.Builder>();
    private final ThreadLocal<List<String[]>> params = new ThreadLocal<List<String[]>>() {
        @Override
        protected List<String[]> initialValue() {
            return new ArrayList<String[]>();
        }
    };

    /** Starts a new request: the uri is kept and the parameter list is emptied. */
    public void setUri(Uri.Builder builder) {
        uri.set(builder);
        // Emptied here so parameters of an earlier request on the same thread never carry into
        // this one.
        params.get().clear();
    }

    /** Adds a parameter; a null value is left out. */
    public void addParam(String name, Object value) {
        if (value != null) {
            // The value is stringified, e.g. 3 becomes "3"; repeated names are kept in order.
            params.get().add(new String[]{name, String.valueOf(value)});
        }
    }

    protected Uri.Builder getUri() {
        return uri.get();
    }

    protected List<String[]> getParams() {
        return params.get();
    }

    /** The parameters as an application/x-www-form-urlencoded (UTF-8) string. */
    protected String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : getParams()) {
            // Puts '&' only between pairs; with no parameters the result is an empty string.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns a space into '+', which form bodies accept.
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }

    /** Sends the request and returns the response body. */
    public abstract String send() throws IOException, HttpErrorException;

    /** Reads the body of a finished request; a status outside 2xx throws HttpErrorException. */
    public static String readResponse(HttpURLConnection conn) throws IOException, HttpErrorException {
        try {
            int code = conn.getResponseCode();
            // Any status outside 200..299 throws, including 3xx codes that reach this point; the
            // URL goes into the message.
            if (code < 200 || code > 299) {
                throw new HttpErrorException("HTTP " + code + " " + conn.getURL());
            }
            return AppUtils.readStream(conn.getInputStream());
        } finally {
            // Runs on both success and error, after the body has been read.
            conn.disconnect();
        }
    }
}
