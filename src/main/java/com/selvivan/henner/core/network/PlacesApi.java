/*
 * Runs place searches and place-detail lookups against the configured base URL. Each public method
 * builds a URI with encoded query parameters and hands it to get with the full generic type. get
 * starts a new thread, reads one JSON reply with Gson, and posts exactly one callback to the main
 * thread. Success here means HTTP 200 only: the JSON status field, such as "ZERO_RESULTS", is not
 * checked, so callers must read getStatus themselves.
 */
package com.selvivan.henner.core.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selvivan.henner.core.models.resMed.GoogleDetailsResult;
import com.selvivan.henner.core.models.resMed.GoogleSearchResult;
import com.selvivan.henner.core.network.response.GooglePlaceDetailsResponse;
import com.selvivan.henner.core.network.response.GoogleSearchResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Place search in the shape of the Google Places web API: GET nearbysearch/json and details/json
 * under the base URL, JSON read with Gson on a background thread, callbacks on the main thread.
 */
public class PlacesApi {
    /** Search radius in metres around the given location. */
    private static final String RADIUS = "5000";

    private final String baseUrl;

    /**
     * This constructor is package-private, so instances come from NetworkManager.getApi.
     */
    PlacesApi(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** location is "latitude,longitude". */
    public void searchPlaces(String location, String language, String keyword, ApiCallback<GoogleSearchResponse<GoogleSearchResult>> callback) {
        get(Uri.parse(baseUrl).buildUpon().appendEncodedPath("nearbysearch/json")
                        .appendQueryParameter("location", location)
                        .appendQueryParameter("radius", RADIUS)
                        .appendQueryParameter("language", language)
                        .appendQueryParameter("keyword", keyword).build(),
                new TypeToken<GoogleSearchResponse<GoogleSearchResult>>() { }.getType(), callback);
    }

    /**
     * The place id usually comes from a search result's entry.
     */
    public void getPlaceDetails(String placeId, String language, ApiCallback<GooglePlaceDetailsResponse<GoogleDetailsResult>> callback) {
        get(Uri.parse(baseUrl).buildUpon().appendEncodedPath("details/json")
                        .appendQueryParameter("place_id", placeId)
                        .appendQueryParameter("language", language).build(),
                new TypeToken<GooglePlaceDetailsResponse<GoogleDetailsResult>>() { }.getType(), callback);
    }

    private <T> void get(Uri uri, Type type, ApiCallback<T> callback) {
        // A handler is made for each request on the main looper, so callbacks reach the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each request gets its own unpooled thread, which ends once the callback is posted.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                try {
                    int code = connection.getResponseCode();
                    // Any status other than 200 reports the HTTP code and reason phrase, and the
                    // body is not read. For example, a 404 gives onError(404, "Not Found").
                    if (code != HttpURLConnection.HTTP_OK) {
                        String message = connection.getResponseMessage();
                        mainHandler.post(() -> callback.onError(code, message));
                        return;
                    }
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        T response = new Gson().fromJson(reader, type);
                        // Success always passes a null message, because this service has no
                        // envelope message.
                        mainHandler.post(() -> callback.onSuccess(response, null));
                    }
                } finally {
                    // The connection is disconnected on every path, including the early return and
                    // exceptions, because finally runs either way.
                    connection.disconnect();
                }
            } catch (IOException | JsonParseException e) {
                mainHandler.post(() -> callback.onError(-1, e.getMessage()));
            }
        }).start();
    }
}
