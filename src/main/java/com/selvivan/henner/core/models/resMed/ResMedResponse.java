/*
 * A ResMed answer: its list of partners plus network data.
 */
package com.selvivan.henner.core.models.resMed;

import java.util.List;

public class ResMedResponse {

    private List<ResMedPartner> partners;

    private ResMedDataNetwork network;

    public List<ResMedPartner> getPartners() {
        return partners;
    }

    public ResMedDataNetwork getNetwork() {
        return network;
    }
}
