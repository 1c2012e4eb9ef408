/*
 * Generic so that Gson, given the full TypeToken from PlacesApi, builds each entry in results as
 * the concrete type.
 */
package com.selvivan.henner.core.network.response;

import java.util.List;

/** A place search answer: status ("OK", "ZERO_RESULTS", ...) and the places found. */
public class GoogleSearchResponse<T> {
    private String status;
    private List<T> results;

    public String getStatus() {
        return status;
    }

    public List<T> getResults() {
        return results;
    }
}
