package com.drabetro.mobile.model;

/**
 * A row of the news-deal table: a content the user has opened, with its status and type.
 */
public class NewsDealRecord {
    /**
     * A new record reads 0 for all three fields until they are set; the setters do no checks.
     */
    private int contentId;
    private int status;
    private int type;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
