/*
 * Holds only a conversation subject, read through its getter.
 */
package com.selvivan.henner.core.models.messaging;

public class Conversation {

    private String subject;

    public String getSubject() {
        return subject;
    }
}
