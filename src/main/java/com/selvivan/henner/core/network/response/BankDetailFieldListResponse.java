/*
 * An empty type with no fields, constructor or methods of its own.
 */
package com.selvivan.henner.core.network.response;

public class BankDetailFieldListResponse {
}
