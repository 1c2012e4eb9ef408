/*
 * Holds only a country string, read through its getter.
 */
package com.selvivan.henner.core.models.user;

public class Address {

    private String country;

    public String getCountry() {
        return country;
    }
}
