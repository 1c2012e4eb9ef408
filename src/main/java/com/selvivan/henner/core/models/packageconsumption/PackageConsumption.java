/*
 * Holds a single code string, read through its getter.
 */
package com.selvivan.henner.core.models.packageconsumption;

public class PackageConsumption {

    private String code;

    public String getCode() {
        return code;
    }
}
