/*
 * The data of a login reply, which adds session fields to those of a beneficiary list. Because it
 * extends BeneficiariesResponse, UserCallback can pass the same object to
 * BeneficiaryRequest.store. All values come from Gson and are only read here.
 */
package com.selvivan.henner.core.network.response;

import com.selvivan.henner.core.models.user.Authorizations;
import com.selvivan.henner.core.models.user.User;

/**
 * Login answer: the session token, the account, its beneficiaries and rights.
 */
public class AuthenticateResponse extends BeneficiariesResponse {

    /**
     * After login this token becomes the Bearer value that ApiClient sends on every request that
     * needs a token.
     */
    private String token;

    private User user;

    private Authorizations authorizations;

    private String language;

    private String policyNumber;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public Authorizations getAuthorizations() {
        return authorizations;
    }

    public String getLanguage() {
        return language;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }
}
