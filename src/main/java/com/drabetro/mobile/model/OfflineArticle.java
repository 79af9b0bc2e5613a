package com.drabetro.mobile.model;

/**
 * A downloaded offline package: its content id and model id, the directory it was unpacked in
 * (images under baseDir/image/) and its data file, plain JSON text {"state":true,"data":{...}}.
 */
public class OfflineArticle {
    private final int contentId;
    private final int modelId;
    private final String baseDir;
    private final String content;

    /**
     * Parsers join paths as baseDir + "/" + path, so a trailing slash in baseDir would be doubled.
     */
    public OfflineArticle(int contentId, int modelId, String baseDir, String content) {
        this.contentId = contentId;
        this.modelId = modelId;
        this.baseDir = baseDir;
        this.content = content;
    }

    public int getContentId() {
        return contentId;
    }

    public int getModelId() {
        return modelId;
    }

    public String getBaseDir() {
        return baseDir;
    }

    /** Path of the package's data file. */
    public String getContent() {
        return content;
    }
}
