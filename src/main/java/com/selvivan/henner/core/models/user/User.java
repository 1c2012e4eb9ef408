/*
 * Read-only account data with no setters. Gson fills it when it reads AuthenticateResponse, and
 * UserCallback stores it in the session after login. Its getters return the deserialized values
 * unchanged.
 */
package com.selvivan.henner.core.models.user;

/**
 * The signed-in account and its company labels.
 */
public class User {

    private String login;

    private String companyName;

    private String collegeLabel;

    private String policyLabel;

    private String contractType;

    public String getLogin() {
        return login;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCollegeLabel() {
        return collegeLabel;
    }

    public String getPolicyLabel() {
        return policyLabel;
    }

    public String getContractType() {
        return contractType;
    }
}
