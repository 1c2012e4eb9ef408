/*
 * Holds a phone number; NetworkCare sets it when built from a ResMedPartner.
 */
package com.selvivan.henner.core.models.networkCare;

public class Contact {

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
