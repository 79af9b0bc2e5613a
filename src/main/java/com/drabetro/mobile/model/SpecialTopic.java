package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A special topic with its groups (mobile/special/content data, or the data of an offline
 * package).
 */
public class SpecialTopic {
    private final String title;
    private final String subTitle;
    private final String description;
    private final String imageUrl;
    private final String url;
    private final List<TopicGroup> topicGroups = new ArrayList<TopicGroup>();

    public SpecialTopic(JSONObject o) throws DataException {
        this(o, null);
    }

    public SpecialTopic(JSONObject o, OfflineArticle offline) throws DataException {
        // A null baseDir marks online data and turns off the thumb rewrite below.
        String baseDir = offline == null ? null : offline.getBaseDir();
        try {
            JSONArray groups = o.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                topicGroups.add(new TopicGroup(groups.getJSONObject(i), baseDir));
            }
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        subTitle = o.optString("subtitle");
        description = o.optString("description");
        String image = o.optString("thumb");
        imageUrl = baseDir != null && image.length() > 0 && !image.startsWith("http") ? "file://" + baseDir + "/" + image : image;
        url = o.optString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public List<TopicGroup> getTopicGroups() {
        return topicGroups;
    }
}
