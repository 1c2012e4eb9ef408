/*
 * Top of a three-level tree: loose documents, plus groups that hold documents and subgroups of
 * documents.
 */
package com.selvivan.henner.core.models.packageconsumption;

import java.util.List;

/**
 * The documents of one date, loose and in groups.
 */
public class Documents {

    private List<Document> documents;

    private List<DocumentGroup> documentGroups;

    public List<Document> getDocuments() {
        return documents;
    }

    public List<DocumentGroup> getDocumentGroups() {
        return documentGroups;
    }
}
