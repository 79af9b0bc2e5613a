/*
 * Builds one titled group of a special topic from JSON. Each object in "items" becomes a
 * NewsArticle, non-object entries are skipped, and a missing array gives an empty group. With a
 * base directory, relative picture paths are turned into local file paths.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A titled group of items inside a special topic.
 */
public class TopicGroup {
    private final String groupTitle;
    private final ArrayList<NewsArticle> groupItems = new ArrayList<NewsArticle>();

    /** baseDir (offline packages) resolves relative thumbnails to local files. */
    public TopicGroup(JSONObject o, String baseDir) throws DataException {
        groupTitle = o.optString("title");
        JSONArray array = o.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                NewsArticle article = new NewsArticle(item, "");
                // Only non-empty paths not starting with "http" are prefixed. For example, baseDir
                // "/sd/pkg" and "img/a.jpg" give "/sd/pkg/img/a.jpg". A null baseDir leaves every
                // path as sent.
                if (baseDir != null && article.imagePath.length() > 0 && !article.imagePath.startsWith("http")) {
                    article.imagePath = baseDir + "/" + article.imagePath;
                }
                groupItems.add(article);
            }
        }
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public ArrayList<NewsArticle> getGroupItems() {
        return groupItems;
    }
}
