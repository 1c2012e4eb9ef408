/*
 * A group of documents that may also hold subgroups, each with its own list; either list can be
 * null.
 */
package com.selvivan.henner.core.models.packageconsumption;

import java.util.List;

public class DocumentGroup {

    private List<Document> documents;

    private List<DocumentSubGroup> subGroups;

    public List<Document> getDocuments() {
        return documents;
    }

    public List<DocumentSubGroup> getSubGroups() {
        return subGroups;
    }
}
