// Stands in for xUtils 2's HttpUtils: sends a request as a multipart/form-data POST (java.net) on its
// own thread; onStart, onLoading (upload progress), onSuccess and onFailure run on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HttpUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * send returns nothing in this stub, so a request cannot be cancelled, unlike xUtils 2, whose
     * send returns an HttpHandler for that.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            public void run() {
                post(new Runnable() {
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    upload(method, url, params, callBack);
                } catch (final IOException e) {
                    post(new Runnable() {
                        public void run() {
                            callBack.onFailure(new HttpException(0, e.toString()), e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void upload(HttpRequest.HttpMethod method, String url, RequestParams params,
                        final RequestCallBack<String> callBack) throws IOException {
        // Every request goes out as multipart/form-data here, even with only string parameters,
        // while xUtils 2 sends a body without files URL-encoded and uses multipart only once a
        // file is added.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        // each part's head, its content (byte[] or File), then the closing line
        List<Object> pieces = new ArrayList<Object>();
        long total = 0;
        for (Object[] part : params.getParts()) {
            String name = (String) part[0];
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
            Object content;
            if (part[1] instanceof File) {
                File file = (File) part[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
                        .append(file.getName()).append("\"\r\nContent-Type: ")
                        .append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                content = file;
                total += file.length();
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n");
                byte[] value = String.valueOf(part[1]).getBytes(StandardCharsets.UTF_8);
                content = value;
                total += value.length;
            }
            byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
            pieces.add(headBytes);
            pieces.add(content);
            pieces.add("\r\n".getBytes(StandardCharsets.UTF_8));
            total += headBytes.length + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        pieces.add(end);
        total += end.length;

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method.name());
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        long written = 0;
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        for (Object piece : pieces) {
            InputStream in = piece instanceof File ? new FileInputStream((File) piece)
                    : new ByteArrayInputStream((byte[]) piece);
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                written += n;
                int percent = (int) (100 * written / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    final long t = total, w = written;
                    post(new Runnable() {
                        public void run() {
                            callBack.onLoading(t, w, true);
                        }
                    });
                }
            }
            in.close();
        }
        out.close();

        final int code = conn.getResponseCode();
        final String message = conn.getResponseMessage();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int n; in != null && (n = in.read(buf)) > 0; )
            body.write(buf, 0, n);
        conn.disconnect();
        final String text = body.toString("UTF-8");
        post(new Runnable() {
            public void run() {
                if (code < 300)
                    callBack.onSuccess(new ResponseInfo<String>(text));
                else
                    callBack.onFailure(new HttpException(code, text), message);
            }
        });
    }
}
