/*
 * A JsonParcelable with no fields of its own, so it parcels as empty JSON.
 */
package com.selvivan.henner.core.models.contract;

import com.selvivan.henner.core.models.JsonParcelable;

public class Bill extends JsonParcelable {
}
