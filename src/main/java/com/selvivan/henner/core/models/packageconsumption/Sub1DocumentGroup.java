package com.selvivan.henner.core.models.packageconsumption;

import java.util.List;

public class Sub1DocumentGroup {

    private List<Document> documents;

    public List<Document> getDocuments() {
        return documents;
    }
}
