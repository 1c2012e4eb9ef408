/*
 * Wraps the GenericKeyValueItem entries of a reference table; the list stays null when absent.
 */
package com.selvivan.henner.core.models.referenceTable;

import com.selvivan.henner.core.models.GenericKeyValueItem;

import java.util.List;

public class ReferenceTable {

    private List<GenericKeyValueItem> items;

    public List<GenericKeyValueItem> getItems() {
        return items;
    }
}
