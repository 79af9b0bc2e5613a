/*
 * Holds the member read from a JSON reply or from stored toJson() text. The constructor and
 * toJson() use the same keys, so a saved object reads back with the same values. Only "userid" is
 * required; every other field falls back to optString's empty string. Avatar, head image path,
 * mobile and its verified flag can be changed after loading.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The member: id (0 = logged out), the token sent as "userauth", names, avatar (server URL, or a
 * local file once the user picked one), the local avatar file chosen in the user centre, and the
 * profile fields. Stored as toJson() text.
 */
public class UserInfo implements Serializable {
    /**
     * A fixed serial version for Java serialization of this class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Stays 0 with the no-argument constructor; the JSON constructor requires a value.
     */
    private int userId;
    private String token = "";
    private String userName = "";
    private String name = "";
    private String avatar = "";
    private String headImagePath = "";
    private String email = "";
    private String phone = "";
    private String mobileVerified = "";
    private String sex = "";
    private String birthday = "";
    private String qq = "";
    private String address = "";

    public UserInfo() {
    }

    /**
     * Throws DataException when "userid" is absent or not a number, before any other field is
     * read.
     */
    public UserInfo(JSONObject o) throws DataException {
        try {
            userId = o.getInt("userid");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        token = o.optString("token");
        userName = o.optString("username");
        name = o.optString("name");
        avatar = o.optString("avatar");
        headImagePath = o.optString("headimagepath");
        email = o.optString("email");
        // The JSON key is "mobile" while the field is phone. toJson() writes it back under
        // "mobile", and setMobile changes this same field.
        phone = o.optString("mobile");
        mobileVerified = o.optString("mobileverified");
        sex = o.optString("sex");
        birthday = o.optString("birthday");
        qq = o.optString("qq");
        address = o.optString("address");
    }

    /**
     * Writes every field under the keys the JSON constructor reads, so new UserInfo(info.toJson())
     * gives back the same values. A JSONException is rethrown unchecked, so callers need no try
     * block.
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("userid", userId).put("token", token).put("username", userName).put("name", name)
                    .put("avatar", avatar).put("headimagepath", headImagePath).put("email", email)
                    .put("mobile", phone).put("mobileverified", mobileVerified).put("sex", sex)
                    .put("birthday", birthday).put("qq", qq).put("address", address);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public int getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    /** The real name. */
    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHeadImagePath() {
        return headImagePath;
    }

    public void setHeadImagePath(String headImagePath) {
        this.headImagePath = headImagePath;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Named after the JSON key "mobile"; it sets the value that getPhone returns.
     */
    public void setMobile(String phone) {
        this.phone = phone;
    }

    public void setMobileVerified(String mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getQq() {
        return qq;
    }

    public String getAddress() {
        return address;
    }
}
