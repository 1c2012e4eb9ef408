/*
 * An empty class, with neither fields nor methods.
 */
package com.selvivan.henner.core.models.refund;

public class RefundKey {
}
