/*
 * The two partner kinds held in ResMedPartner's type field.
 */
package com.selvivan.henner.core.models.resMed;

public enum PartnerType {
    NETWORK,
    PARTNER
}
