/*
 * An empty type with no fields, kept through a Beneficiary setter.
 */
package com.selvivan.henner.core.models.user;

public class BankAccountDetails {
}
