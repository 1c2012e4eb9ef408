/*
 * The body of the affiliate certificate request, which cannot change after construction. Gson
 * writes contractId and languageCode as its JSON keys.
 */
package com.selvivan.henner.core.network.request;

public class AffiliateCertificateRequest {

    private final String contractId;

    private final String languageCode;

    public AffiliateCertificateRequest(String contractId, String languageCode) {
        this.contractId = contractId;
        this.languageCode = languageCode;
    }
}
