/*
 * Contract record filled from JSON and parceled through JsonParcelable, nesting its beneficiaries
 * and a Details object whose Info carries a code.
 */
package com.selvivan.henner.core.models.contract;

import com.selvivan.henner.core.models.JsonParcelable;
import com.selvivan.henner.core.models.user.Beneficiary;

import java.util.List;

public class Contract extends JsonParcelable {

    private String contractId;

    private String name;

    private boolean active;

    private Details details;

    private List<Beneficiary> beneficiaries;

    public String getContractId() {
        return contractId;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The code sits two levels down, in details and then info, and each level may be null when the
     * JSON omits it.
     */
    public Details getDetails() {
        return details;
    }

    public List<Beneficiary> getBeneficiaries() {
        return beneficiaries;
    }

    /**
     * Plain nested holders that are not parcelable themselves; they travel inside the contract's
     * JSON.
     */
    public static class Details {

        private Info info;

        public Info getInfo() {
            return info;
        }
    }

    public static class Info {

        private String code;

        public String getCode() {
            return code;
        }
    }
}
