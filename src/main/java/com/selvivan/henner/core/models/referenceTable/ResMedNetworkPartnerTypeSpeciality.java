/*
 * An empty class with no fields or methods.
 */
package com.selvivan.henner.core.models.referenceTable;

public class ResMedNetworkPartnerTypeSpeciality {
}
