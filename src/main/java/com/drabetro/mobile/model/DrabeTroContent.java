package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture group (mobile/picture/content data, or the data of an offline package).
 */
public class DrabeTroContent {
    private int contentId;
    private String title;
    private String url;
    private String summary;
    private String thumb;
    private int commentCount;
    private int allowComment;
    private int topicId;
    private List<PicItem> pictures = new ArrayList<PicItem>();

    public DrabeTroContent() {
    }

    public DrabeTroContent(JSONObject o) throws DataException {
        this(o, null);
    }

    /** From an offline package: picture paths resolve against its base directory. */
    public DrabeTroContent(JSONObject o, String baseDir) throws DataException {
        JSONArray pics;
        try {
            // contentid and the pictures array are read inside the try, so a missing key or a
            // non-object entry is rewrapped as DataException and the constructor throws, dropping
            // any PicItems already added.
            contentId = o.getInt("contentid");
            pics = o.getJSONArray("pictures");
            for (int i = 0; i < pics.length(); i++) {
                pictures.add(new PicItem(pics.getJSONObject(i), baseDir));
            }
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        url = o.optString("url");
        summary = o.optString("summary");
        thumb = o.optString("thumb");
        commentCount = o.optInt("commentcount");
        allowComment = o.optInt("allowcomment");
        topicId = o.optInt("topicid");
    }

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSummary() {
        return summary;
    }

    public String getThumb() {
        return thumb;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAllowComment() {
        return allowComment;
    }

    public int getTopicId() {
        return topicId;
    }

    /** The pictures in order; the list is the model's own and may be changed by the caller. */
    public List<PicItem> getPictures() {
        return pictures;
    }
}
