package app.navigation.ui.cookie;

import javax.inject.Inject;

/**
 * Applies the cookie-consent choice. Initialized once the user has answered the banner.
 */
public class CookieConsentManager {

    private final CookieConsentPreferences checker;

    @Inject
    public CookieConsentManager(final CookieConsentPreferences checker) {
        this.checker = checker;
    }

    public boolean isInitialized() {
        return checker.getCookieAcceptedAt() != -1L || checker.getCookieSeenAt() != -1L;
    }

    public void acceptAll() {
        checker.setCookieAcceptedAt(System.currentTimeMillis());
        checker.setCookieSeenAt(-1L);
        checker.setAcceptedState(true);
        checker.setSeenState(true);
    }

    public void refuseAll() {
        checker.setCookieAcceptedAt(-1L);
        checker.setCookieSeenAt(System.currentTimeMillis());
        checker.setAcceptedState(false);
        checker.setSeenState(true);
    }
}
