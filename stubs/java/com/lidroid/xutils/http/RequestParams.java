// Stands in for xUtils 2's RequestParams: the fields of a multipart body, in the order added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** Each part: {name, String or File}. */
    private final List<Object[]> parts = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        parts.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        parts.add(new Object[]{name, file});
    }

    public List<Object[]> getParts() {
        return parts;
    }
}
