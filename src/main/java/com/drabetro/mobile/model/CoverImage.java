package com.drabetro.mobile.model;

import android.net.Uri;

/**
 * An image kept on this device: where it came from (url), its file (path) and that file's uri.
 */
public class CoverImage {
    /**
     * All three fields start null. Each setter fills one on its own, so they may not describe the
     * same file.
     */
    private String url;
    private String path;
    private Uri uri;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
