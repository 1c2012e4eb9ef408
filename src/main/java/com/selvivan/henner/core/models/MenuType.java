/*
 * Fixed menus, each holding its DocumentType entries in display order; buildItems filters a new
 * mutable copy, so the enum's own list never changes.
 */
package com.selvivan.henner.core.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Menus and the entries they list. */
public enum MenuType {
    MENU(DocumentType.HENNER_PASS, DocumentType.NETWORK_CARE, DocumentType.TP_CARD, DocumentType.LOGIN);

    private final List<DocumentType> entries;

    MenuType(DocumentType... entries) {
        this.entries = Arrays.asList(entries);
    }

    /** The menu's entries in order, less the excluded ones. */
    public List<DocumentType> buildItems(List<DocumentType> excluded) {
        List<DocumentType> items = new ArrayList<>(entries);
        // Drops every entry equal to one in excluded, e.g. excluding TP_CARD leaves HENNER_PASS,
        // NETWORK_CARE, LOGIN; a null excluded list throws NullPointerException.
        items.removeAll(excluded);
        return items;
    }
}
