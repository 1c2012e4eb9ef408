/*
 * An enum that declares no constants, so it has no values.
 */
package com.selvivan.henner.core.models.health;

public enum AllergyMedicationCategory {
}
