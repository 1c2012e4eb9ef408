/*
 * The Gson target for partners/santeclair, holding a url.
 */
package com.selvivan.henner.core.network.response;

public class SanteClairResponse {

    private String url;

    public String getUrl() {
        return url;
    }
}
