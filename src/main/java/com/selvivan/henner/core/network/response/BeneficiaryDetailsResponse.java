/*
 * The Gson target for beneficiaries/details, from which only a nested status code is read.
 */
package com.selvivan.henner.core.network.response;

public class BeneficiaryDetailsResponse {

    private Status status;

    public Status getStatus() {
        return status;
    }

    public static class Status {

        private String code;

        public String getCode() {
            return code;
        }
    }
}
