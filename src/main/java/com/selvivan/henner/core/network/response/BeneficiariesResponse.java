/*
 * The Gson target for the beneficiary list reply, with read-only getters and no setters.
 * AuthenticateResponse extends it, so a login reply carries the same fields.
 */
package com.selvivan.henner.core.network.response;

import com.selvivan.henner.core.models.contract.Contract;
import com.selvivan.henner.core.models.user.Beneficiary;

import java.util.List;

/**
 * The member's beneficiaries and contracts; packageConsumption only when asked for.
 */
public class BeneficiariesResponse {

    private List<Beneficiary> beneficiaries;

    private List<Contract> contracts;

    private String primaryBeneficiaryId;

    /**
     * This stays null when the request asks without package care, and BeneficiaryRequest.store
     * then leaves the session's value untouched.
     */
    private PackageConsumptionResponse packageConsumption;

    public List<Beneficiary> getBeneficiaries() {
        return beneficiaries;
    }

    public List<Contract> getContracts() {
        return contracts;
    }

    public String getPrimaryBeneficiaryId() {
        return primaryBeneficiaryId;
    }

    public PackageConsumptionResponse getPackageConsumption() {
        return packageConsumption;
    }
}
