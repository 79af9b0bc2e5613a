/*
 * Sends the weather request through one shared Volley queue and hands the raw body and the HTTP
 * status to the caller's callback. The uri is built with DrabeTroApi.buildUri plus the query
 * parameters. The queue is created on first use. An anonymous Request subclass decodes the body
 * and keeps the status between parsing and delivery.
 */
package com.drabetro.mobile.api;

import android.app.Activity;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.network.callback.ApiCallbacks;

import java.nio.charset.StandardCharsets;

/**
 * Asynchronous requests (Volley) to the same API as DrabeTroApi; the callback gets the raw JSON
 * text on the main thread.
 */
public class ApiClient {
    private static RequestQueue queue;

    public static void requestWeather(Activity activity, final ApiCallbacks.ResponseCallback callback, String areacode, String cityname) {
        Uri.Builder uri = DrabeTroApi.buildUri("mobile", "weather", "weather");
        uri.appendQueryParameter("weatherid", areacode);
        uri.appendQueryParameter("cityname", cityname);
        // the common parameters DrabeTroApi.execute adds to every request
        uri.appendQueryParameter("version", "6.0.0");
        uri.appendQueryParameter("type", "mobile");
        uri.appendQueryParameter("phonetype", "android");
        // Screen width as text, or "480" when the width is not positive.
        uri.appendQueryParameter("thumbsize", DrabeTro.getScreenWidth() > 0 ? DrabeTro.getScreenWidth() + "" : "480");
        // Created once from the application context and kept in a static field, so later calls
        // reuse it and it does not hold on to the activity.
        if (queue == null) {
            queue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        queue.add(new Request<String>(Request.Method.GET, uri.toString(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A status of 0 stands for an error that came without any HTTP response.
                callback.onFailure(error, error.networkResponse == null ? 0 : error.networkResponse.statusCode);
            }
        }) {
            // Per-request field: it is set in parseNetworkResponse on Volley's worker thread and
            // read in deliverResponse on the main thread.
            private int statusCode;

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                // Decodes the body as UTF-8 whatever charset the response headers name.
                return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                callback.onSuccess(response, statusCode);
            }
        });
    }
}
