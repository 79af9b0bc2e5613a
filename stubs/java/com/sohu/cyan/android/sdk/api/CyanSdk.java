// Stands in for the Changyan (Sohu) comment SDK's CyanSdk: each call is a request to the Changyan
// HTTP API (https://changyan.sohu.com/api/2/...) made on its own thread; the answer reaches the
// listener on the main thread.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CyanSdk {

    public enum CommentActionType {
        DING
    }

    private static final String API = "https://changyan.sohu.com/api/2/";

    private static CyanSdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AccountInfo accountInfo;
    private String accessToken;

    /**
     * Needs no earlier CyanSdk.register with app id and key here, unlike the Changyan SDK.
     */
    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null)
            instance = new CyanSdk();
        return instance;
    }

    /** The account signed in through setAccountInfo, null before. */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /** Signs the user in (user/login) and keeps the access token for submitComment. */
    public void setAccountInfo(final AccountInfo info, final CallBack callBack) {
        request("user/login", false, new String[]{"isv_refer_id", info.isv_refer_id, "nickname", info.nickname},
                new Reply<String>() {
                    public String read(JSONObject o) throws JSONException {
                        return o.getString("access_token");
                    }
                }, new CyanRequestListener<String>() {
                    public void onRequestSucceeded(String token) {
                        accessToken = token;
                        accountInfo = info;
                        callBack.success();
                    }

                    public void onRequestFailed(CyanException e) {
                        callBack.error(e);
                    }
                });
    }

    public void loadTopic(String topicSourceId, String topicUrl, String title, String categoryId, int pageSize,
                          int hotSize, String orderBy, String style, int depth, int subSize,
                          CyanRequestListener<TopicLoadResp> listener) {
        request("topic/load", true, new String[]{"topic_source_id", topicSourceId, "topic_url", topicUrl,
                "topic_title", title, "topic_category_id", categoryId, "page_size", "" + pageSize,
                "hot_size", "" + hotSize, "order_by", orderBy, "style", style, "depth", "" + depth,
                "sub_size", "" + subSize}, new Reply<TopicLoadResp>() {
            public TopicLoadResp read(JSONObject o) throws JSONException {
                TopicLoadResp resp = new TopicLoadResp();
                resp.topic_id = o.getLong("topic_id");
                return resp;
            }
        }, listener);
    }

    public void commentAction(long topicId, long commentId, CommentActionType type,
                              CyanRequestListener<CommentActionResp> listener) {
        request("comment/action", false, new String[]{"topic_id", "" + topicId, "comment_id", "" + commentId,
                "action_type", type.name(), "access_token", accessToken == null ? "" : accessToken},
                new Reply<CommentActionResp>() {
                    public CommentActionResp read(JSONObject o) throws JSONException {
                        CommentActionResp resp = new CommentActionResp();
                        resp.count = o.getInt("count");
                        return resp;
                    }
                }, listener);
    }

    /** Posts as the account signed in through setAccountInfo. */
    public void submitComment(long topicId, String content, long replyId, String attachUrl, int appType, float score,
                              String metadata, CyanRequestListener<SubmitResp> listener) throws CyanException {
        if (accessToken == null)
            throw new CyanException("请先登录");
        anonymousSubmitComment(topicId, content, replyId, attachUrl, appType, score, metadata, accessToken, listener);
    }

    /** Posts with the given access token; an empty one posts anonymously. */
    public void anonymousSubmitComment(long topicId, String content, long replyId, String attachUrl, int appType,
                                       float score, String metadata, String token,
                                       CyanRequestListener<SubmitResp> listener) throws CyanException {
        request("comment/submit", false, new String[]{"topic_id", "" + topicId, "content", content,
                "reply_id", "" + replyId, "attach_url", attachUrl, "app_type", "" + appType, "score", "" + score,
                "metadata", metadata, "access_token", token}, new Reply<SubmitResp>() {
            public SubmitResp read(JSONObject o) throws JSONException {
                SubmitResp resp = new SubmitResp();
                resp.id = o.getLong("id");
                return resp;
            }
        }, listener);
    }

    private interface Reply<T> {
        T read(JSONObject o) throws JSONException;
    }

    /** GET (query) or POST (form) of name/value pairs to API + path, on its own thread. */
    private <T> void request(final String path, final boolean get, final String[] params, final Reply<T> reply,
                             final CyanRequestListener<T> listener) {
        new Thread(new Runnable() {
            public void run() {
                T result = null;
                CyanException error = null;
                try {
                    result = reply.read(fetch(path, get, params));
                } catch (CyanException e) {
                    error = e;
                } catch (JSONException e) {
                    error = new CyanException(e.getMessage());
                }
                final T r = result;
                final CyanException err = error;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (err != null)
                            listener.onRequestFailed(err);
                        else
                            listener.onRequestSucceeded(r);
                    }
                });
            }
        }).start();
    }

    private JSONObject fetch(String path, boolean get, String[] params) throws CyanException {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (i > 0)
                query.append('&');
            query.append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(API + path + (get ? "?" + query : "")).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; )
                body.write(buf, 0, n);
            conn.disconnect();
            JSONObject o;
            try {
                o = new JSONObject(body.toString("UTF-8"));
            } catch (JSONException e) {
                throw new CyanException("HTTP " + code);
            }
            if (code != 200 || o.optInt("error_code", 0) != 0)
                throw new CyanException(o.optString("error_msg", "HTTP " + code));
            return o;
        } catch (IOException e) {
            throw new CyanException(e.toString());
        }
    }
}
