/*
 * Holds one insured person as read from the back end's JSON, with the contracts that cover them.
 * The fields are filled by Gson, and most getters return them unchanged. The birth date is kept as
 * text and parsed each time it is read. Contracts can also be added one at a time, and the list is
 * created on first use. Bank, postal and transmission details can only be set, never read back
 * here.
 */
package com.selvivan.henner.core.models.user;

import com.selvivan.henner.core.models.JsonParcelable;
import com.selvivan.henner.core.models.contract.Contract;

import org.joda.time.LocalDateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * An insured person on the member's contracts. birthDate is an ISO date ("1980-05-12").
 */
public class Beneficiary extends JsonParcelable {

    private String id;

    private String personId;

    private String firstName;

    private String lastName;

    private String email;

    private String gender;

    /**
     * Kept as the raw ISO text so that Gson can fill it directly; getBirthDate does the parsing.
     */
    private String birthDate;

    private String accessCode;

    private BeneficiaryType type;

    private Address address;

    /**
     * This is null until Gson supplies a list or addContract first runs, so getContracts can
     * return null.
     */
    private List<Contract> contracts;

    private BankAccountDetails bankAccountDetails;

    private PostalAndMobileDetails postalAndMobileDetails;

    private CountTransmissionMode countTransmissionMode;

    public String getId() {
        return id;
    }

    public String getPersonId() {
        return personId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public LocalDateTime getBirthDate() {
        // Joda parses the string again on every call, so each call returns a new object. A
        // date-only value such as "1980-05-12" gives midnight on that day, and text that is not
        // ISO throws IllegalArgumentException.
        return birthDate != null ? LocalDateTime.parse(birthDate) : null;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public BeneficiaryType getType() {
        return type;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * "First Last" when firstNameFirst, else "Last First".
     */
    public String getDisplayName(boolean firstNameFirst) {
        // For example, firstName "Anne" and lastName "Roy" give "Anne Roy" when firstNameFirst is
        // true and "Roy Anne" when it is false.
        return firstNameFirst ? firstName + " " + lastName : lastName + " " + firstName;
    }

    public List<Contract> getContracts() {
        return contracts;
    }

    public void addContract(Contract contract) {
        // The list is created lazily, so a beneficiary whose JSON had no contracts can still
        // receive them. The first add creates an ArrayList holding just that contract.
        if (contracts == null) {
            contracts = new ArrayList<>();
        }
        contracts.add(contract);
    }

    public void setBankAccountDetails(BankAccountDetails bankAccountDetails) {
        this.bankAccountDetails = bankAccountDetails;
    }

    public void setPostalAndMobileDetails(PostalAndMobileDetails postalAndMobileDetails) {
        this.postalAndMobileDetails = postalAndMobileDetails;
    }

    public void setCountTransmissionMode(CountTransmissionMode countTransmissionMode) {
        this.countTransmissionMode = countTransmissionMode;
    }
}
