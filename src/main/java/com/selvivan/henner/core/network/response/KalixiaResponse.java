/*
 * The Gson target for partners/kalixia, which exposes a url and an apiKey.
 */
package com.selvivan.henner.core.network.response;

public class KalixiaResponse {

    private String url;

    private String apiKey;

    public String getUrl() {
        return url;
    }

    public String getApiKey() {
        return apiKey;
    }
}
