/*
 * Base64 file content with its name and extension; it is not parcelable itself and travels inside
 * ResMedPartner's JSON.
 */
package com.selvivan.henner.core.models.resMed;

/**
 * A PDF payload; content is the file in Base64.
 */
public class DocumentPDF {

    private String content;

    private String name;

    private String extension;

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }
}
