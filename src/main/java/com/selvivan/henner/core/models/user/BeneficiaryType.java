/*
 * Three constants, which Gson maps from the matching JSON strings by name.
 */
package com.selvivan.henner.core.models.user;

/**
 * AF: the member (affiliate), CJ: spouse, EN: child.
 */
public enum BeneficiaryType {
    AF,
    CJ,
    EN
}
