/*
 * One page of Changyan comments: the "count" value plus a CommentInfo for each element of
 * "comments". Both keys are required. A missing key, a non-object element or a comment without an
 * id raises DataException, so no partial page is returned.
 */
package com.drabetro.mobile.model.changyan;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.comment.CommentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a Changyan topic's comments (api/2/topic/comments reply: "count" and "comments").
 */
public class CommentListResp {
    public int count;
    public List<CommentInfo> commentList = new ArrayList<CommentInfo>();

    public CommentListResp(JSONObject o) throws DataException {
        try {
            count = o.getInt("count");
            JSONArray array = o.getJSONArray("comments");
            for (int i = 0; i < array.length(); i++) {
                commentList.add(new CommentInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
    }
}
