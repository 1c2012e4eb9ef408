/*
 * The Gson target for referenceTables. ReferenceTableRequest stores cities and countries in the
 * session separately.
 */
package com.selvivan.henner.core.network.response;

import com.selvivan.henner.core.models.referenceTable.Country;
import com.selvivan.henner.core.models.referenceTable.ReferenceTable;

import java.util.List;

public class ReferenceTableResponse {

    private ReferenceTable cities;

    private List<Country> countries;

    public ReferenceTable getCities() {
        return cities;
    }

    public List<Country> getCountries() {
        return countries;
    }
}
