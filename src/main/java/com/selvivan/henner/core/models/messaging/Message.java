/*
 * A JsonParcelable without fields, parceled as its class name and empty JSON.
 */
package com.selvivan.henner.core.models.messaging;

import com.selvivan.henner.core.models.JsonParcelable;

public class Message extends JsonParcelable {
}
