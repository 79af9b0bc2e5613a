/*
 * Sends the builder's parameters as a form-encoded POST body and returns the reply text through
 * readResponse, which throws on a non-2xx status and always disconnects.
 */
package com.drabetro.mobile.http;

import com.drabetro.mobile.exception.HttpErrorException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST request with a url-encoded UTF-8 body; the uri's own query (app, controller, action) stays
 * in the URL.
 */
public class FormRequestBuilder extends RequestBuilder {

    @Override
    public String send() throws IOException, HttpErrorException {
        // Encoded before the connection opens, so the byte length is known for the fixed-length
        // mode set below.
        byte[] body = encodeParams().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(getUri().build().toString()).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // With a fixed length, the body is streamed with a Content-Length header instead of being
        // buffered whole.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            // Closing the stream completes the body before the response is read.
            out.close();
        }
        return readResponse(conn);
    }
}
