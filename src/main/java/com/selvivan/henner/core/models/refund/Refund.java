/*
 * A refund record parceled through JsonParcelable, carrying a beneficiary id, a key and a category
 * label as strings.
 */
package com.selvivan.henner.core.models.refund;

import com.selvivan.henner.core.models.JsonParcelable;

public class Refund extends JsonParcelable {

    private String beneficiaryId;

    private String key;

    private String categoryLabel;

    public String getBeneficiaryId() {
        return beneficiaryId;
    }

    public String getKey() {
        return key;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }
}
