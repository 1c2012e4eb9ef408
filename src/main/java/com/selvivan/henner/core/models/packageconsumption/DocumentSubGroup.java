/*
 * One level below DocumentGroup, holding a plain list of documents.
 */
package com.selvivan.henner.core.models.packageconsumption;

import java.util.List;

public class DocumentSubGroup {

    private List<Document> documents;

    public List<Document> getDocuments() {
        return documents;
    }
}
