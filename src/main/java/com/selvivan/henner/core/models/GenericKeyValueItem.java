/*
 * Key, value and label record filled from JSON and parceled through JsonParcelable; key and value
 * have setters, while label can only be read.
 */
package com.selvivan.henner.core.models;

/**
 * Reference-table entry: a key, its value and a display label.
 */
public class GenericKeyValueItem extends JsonParcelable {

    private String key;

    private String value;

    private String label;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }
}
