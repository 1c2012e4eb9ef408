/*
 * A communication mode as a type string and its value, both read-only.
 */
package com.selvivan.henner.core.models.resMed;

public class ResMedCommunicationMode {

    private String type;

    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
