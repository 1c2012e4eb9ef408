package com.selvivan.henner.core.models.packageconsumption;

import java.util.List;

public class DocumentGroup {

    private List<Document> documents;

    private List<Sub1DocumentGroup> subGroups;

    public List<Document> getDocuments() {
        return documents;
    }

    public List<Sub1DocumentGroup> getSubGroups() {
        return subGroups;
    }
}
