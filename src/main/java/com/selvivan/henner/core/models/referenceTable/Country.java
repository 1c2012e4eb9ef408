/*
 * A reference-table item that adds a flag telling whether a map is enabled.
 */
package com.selvivan.henner.core.models.referenceTable;

import com.selvivan.henner.core.models.GenericKeyValueItem;

public class Country extends GenericKeyValueItem {

    private boolean mapEnabled;

    public boolean isMapEnabled() {
        return mapEnabled;
    }
}
