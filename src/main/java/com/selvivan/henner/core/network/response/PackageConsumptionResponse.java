/*
 * The Gson target for the package consumption block of a beneficiary reply. It holds five separate
 * package entries, and any of them is null when the JSON leaves it out. The getters return the
 * stored values unchanged.
 */
package com.selvivan.henner.core.network.response;

import com.selvivan.henner.core.models.packageconsumption.PackageConsumption;

public class PackageConsumptionResponse {

    private PackageConsumption specialPackage;

    private PackageConsumption longhauledPackage;

    private PackageConsumption fullOptionPackage;

    private PackageConsumption dentalPackage;

    private PackageConsumption ophthalmicPackage;

    public PackageConsumption getSpecialPackage() {
        return specialPackage;
    }

    public PackageConsumption getLonghauledPackage() {
        return longhauledPackage;
    }

    public PackageConsumption getFullOptionPackage() {
        return fullOptionPackage;
    }

    public PackageConsumption getDentalPackage() {
        return dentalPackage;
    }

    public PackageConsumption getOphthalmicPackage() {
        return ophthalmicPackage;
    }
}
