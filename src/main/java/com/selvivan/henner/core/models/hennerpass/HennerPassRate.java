/*
 * A rate line with a label, two rates kept as strings and a deductible flag, filled from JSON and
 * parceled through JsonParcelable.
 */
package com.selvivan.henner.core.models.hennerpass;

import com.selvivan.henner.core.models.JsonParcelable;

public class HennerPassRate extends JsonParcelable {

    private String label;

    private String firstRate;

    private String secondRate;

    private boolean deductible;

    public String getLabel() {
        return label;
    }

    public String getFirstRate() {
        return firstRate;
    }

    public String getSecondRate() {
        return secondRate;
    }

    public boolean isDeductible() {
        return deductible;
    }
}
