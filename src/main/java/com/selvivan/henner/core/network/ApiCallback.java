/*
 * The two outcomes of a request. ApiClient and PlacesApi call exactly one of them for each
 * request.
 */
package com.selvivan.henner.core.network;

/**
 * Result of an ApiClient call, delivered on the main thread.
 */
public interface ApiCallback<T> {

    void onSuccess(T data, String message);

    void onError(int code, String message);
}
