/*
 * A JsonParcelable with no fields, so its parcel holds only the class name and empty JSON.
 */
package com.selvivan.henner.core.models.health;

import com.selvivan.henner.core.models.JsonParcelable;

public class Treatment extends JsonParcelable {
}
