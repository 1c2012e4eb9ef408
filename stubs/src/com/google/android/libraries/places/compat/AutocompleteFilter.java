// Stand-in for com.google.android.libraries.places:places-compat's AutocompleteFilter (not served here); only used as a return type.
package com.google.android.libraries.places.compat;

/**
 * Empty, unlike the library class, which has a Builder for setting type filter and country.
 */
public class AutocompleteFilter {
}
