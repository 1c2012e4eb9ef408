/*
 * An empty class with no fields or methods.
 */
package com.selvivan.henner.core.models.messaging;

public class Attachment {
}
