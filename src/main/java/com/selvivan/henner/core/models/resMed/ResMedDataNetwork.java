/*
 * The network's name and phone number returned with a ResMed response.
 */
package com.selvivan.henner.core.models.resMed;

public class ResMedDataNetwork {

    private String name;

    private String phoneNumber;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
