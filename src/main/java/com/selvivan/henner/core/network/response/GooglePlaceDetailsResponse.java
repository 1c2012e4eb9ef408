/*
 * Generic so that Gson, given the full TypeToken from PlacesApi, builds result as the concrete
 * type.
 */
package com.selvivan.henner.core.network.response;

/** A place details answer: status and the place. */
public class GooglePlaceDetailsResponse<T> {
    private String status;
    private T result;

    public String getStatus() {
        return status;
    }

    public T getResult() {
        return result;
    }
}
