/*
 * Writes a multipart body straight onto the connection, in this order: each non-null text field,
 * the file part's header, the file bytes copied from the stream, and the closing boundary. The
 * response is then read through RequestBuilder.
 */
package com.drabetro.mobile.util;

import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.http.RequestBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * multipart/form-data POST of one file plus optional text fields. Returns the response body, never
 * null: a transfer failure or a status outside 2xx throws IOException. The part's stream is closed.
 */
public class HttpUploader {
    private static final String BOUNDARY = "----DrabeTroFormBoundary7MA4YWxkTrZu0gW";

    public static String upload(String url, FilePart part) throws IOException {
        return upload(url, Collections.<String, String>emptyMap(), part);
    }

    public static String upload(String url, Map<String, String> params, FilePart part) throws IOException {
        InputStream in = part.getInputStream();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A chunk length of 0 picks the default chunk size, so the body is streamed without
            // knowing its total length in advance.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A field with a null value is left out of the body rather than sent as text.
                if (e.getValue() == null) {
                    continue;
                }
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.getFieldName()
                    + "\"; filename=\"" + part.getFileName() + "\"\r\nContent-Type: " + part.getContentType()
                    + "\r\n\r\n").getBytes("UTF-8"));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The final delimiter ends with "--", which marks the end of the multipart body. The
            // CRLF before it ends the file's bytes.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            // Closing the output stream finishes the request before the response is read.
            out.close();
            return RequestBuilder.readResponse(conn);
        } catch (HttpErrorException e) {
            // Status errors from readResponse are rethrown as IOException that carries only their
            // message.
            throw new IOException(e.getMessage());
        } finally {
            in.close();
        }
    }
}
