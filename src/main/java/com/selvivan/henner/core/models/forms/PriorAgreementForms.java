/*
 * Holds the documents of the prior-agreement forms; the list stays null when absent.
 */
package com.selvivan.henner.core.models.forms;

import com.selvivan.henner.core.models.contract.Document;

import java.util.List;

public class PriorAgreementForms {

    private List<Document> documents;

    public List<Document> getDocuments() {
        return documents;
    }
}
