/*
 * Record of a downloadable document whose Base64 content and file name match the arguments that
 * FileUtils' view-intent builders take.
 */
package com.selvivan.henner.core.models.contract;

/**
 * A downloadable document; content is the file in Base64.
 */
public class Document {

    private String id;

    private String title;

    private String fileName;

    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        return content;
    }
}
