package com.drabetro.mobile.network.callback;

import com.android.volley.VolleyError;

/**
 * Callbacks of the asynchronous requests (api.ApiClient); called on the main thread.
 */
public class ApiCallbacks {

    public interface ResponseCallback {
        void onFailure(VolleyError error, int statusCode);

        <T> void onSuccess(T data, int statusCode);
    }
}
