/*
 * Holds only an Integer id, which stays null when absent.
 */
package com.selvivan.henner.core.models.packageconsumption;

public class Document {

    private Integer id;

    public Integer getId() {
        return id;
    }
}
