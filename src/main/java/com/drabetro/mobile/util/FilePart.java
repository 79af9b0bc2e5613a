package com.drabetro.mobile.util;

import java.io.InputStream;

/**
 * One file of a multipart upload: its data, file name, form field name and content type.
 */
public class FilePart {
    /**
     * Left unread here. HttpUploader.upload reads it to the end and closes it, so a FilePart can
     * be uploaded only once.
     */
    private final InputStream in;
    private final String fileName;
    private final String fieldName;
    private final String contentType;

    public FilePart(InputStream in, String fileName, String fieldName, String contentType) {
        this.in = in;
        this.fileName = fileName;
        this.fieldName = fieldName;
        this.contentType = contentType;
    }

    public InputStream getInputStream() {
        return in;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getContentType() {
        return contentType;
    }
}
