/*
 * Builds a new PlacesApi from the places_base_url resource on every call, caching nothing between
 * calls.
 */
package com.selvivan.henner.core.network;

import android.content.Context;

import com.henner.xn.R;

/** Entry point of the place-search web service, whose base URL is the string places_base_url. */
public final class NetworkManager {
    private NetworkManager() {
    }

    public static PlacesApi getApi(Context context) {
        return new PlacesApi(context.getString(R.string.places_base_url));
    }
}
