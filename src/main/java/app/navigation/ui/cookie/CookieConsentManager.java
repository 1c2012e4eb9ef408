/*
 * Turns the user's answer into four preference writes and reports whether any answer has been
 * given yet. acceptAll and refuseAll each leave exactly one timestamp at the current time and the
 * other at -1, and isInitialized reads only those two timestamps.
 */
package app.navigation.ui.cookie;

import javax.inject.Inject;

/**
 * Applies the cookie-consent choice. Initialized once the user has answered the banner.
 */
public class CookieConsentManager {

    private final CookieConsentPreferences preferences;

    @Inject
    public CookieConsentManager(final CookieConsentPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isInitialized() {
        // For example, after refuseAll the accepted time is -1 and the seen time holds the click
        // time, so this returns true; with both at -1 it returns false.
        return preferences.getCookieAcceptedAt() != -1L || preferences.getCookieSeenAt() != -1L;
    }

    public void acceptAll() {
        // Accepting clears the seen timestamp, so the two timestamps also record which answer was
        // given last.
        preferences.setCookieAcceptedAt(System.currentTimeMillis());
        preferences.setCookieSeenAt(-1L);
        preferences.setAcceptedState(true);
        preferences.setSeenState(true);
    }

    public void refuseAll() {
        preferences.setCookieAcceptedAt(-1L);
        preferences.setCookieSeenAt(System.currentTimeMillis());
        preferences.setAcceptedState(false);
        preferences.setSeenState(true);
    }
}
