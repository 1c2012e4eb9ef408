/*
 * Clears the session's selections by calling UserSession.clearSelections. The class is
 * static-only, and its private constructor prevents instances.
 */
package com.selvivan.henner.core.network;

import com.selvivan.henner.core.models.UserSession;

/**
 * Drops the search data fetched from the network, so it is fetched again in the new language.
 */
public final class NetworkDataReset {

    private NetworkDataReset() {
    }

    public static void reset() {
        UserSession.getInstance().clearSelections();
    }
}
