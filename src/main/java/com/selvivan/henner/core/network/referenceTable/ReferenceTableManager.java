/*
 * Clears the cities table held in UserSession by setting it to null. The countries list, which
 * ReferenceTableRequest stores separately, is left unchanged.
 */
package com.selvivan.henner.core.network.referenceTable;

import com.selvivan.henner.core.models.UserSession;

import javax.inject.Inject;

/**
 * The language-dependent reference tables kept in the session.
 */
public class ReferenceTableManager {

    /**
     * An empty constructor marked with javax.inject so that an injector can create the class.
     */
    @Inject
    public ReferenceTableManager() {
    }

    public void clear() {
        UserSession.getInstance().setReferenceTable(null);
    }
}
