/*
 * Wraps its own private SharedPreferences file with typed getters and setters for two consent
 * timestamps and two booleans. CookieConsentManager writes them as a group, and isEnabled reads
 * back the accepted flag.
 */
package app.navigation.ui.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

// Cookie-consent preferences: timestamps in epoch ms, -1 when unset.
public class CookieConsentPreferences {

    private final SharedPreferences preferences;

    @Inject
    public CookieConsentPreferences(Context context) {
        preferences = context.getSharedPreferences("cookie_consent", Context.MODE_PRIVATE);
    }

    public long getCookieAcceptedAt() {
        // -1 means "never set", the same value the manager writes to clear a timestamp.
        return preferences.getLong("accepted_at", -1L);
    }

    public void setCookieAcceptedAt(long time) {
        // Each setter commits on its own with apply, so the manager's four calls are four separate
        // writes; reads see each new value at once while the disk write finishes in the
        // background.
        preferences.edit().putLong("accepted_at", time).apply();
    }

    public long getCookieSeenAt() {
        return preferences.getLong("seen_at", -1L);
    }

    public void setCookieSeenAt(long time) {
        preferences.edit().putLong("seen_at", time).apply();
    }

    public void setAcceptedState(boolean accepted) {
        preferences.edit().putBoolean("accepted", accepted).apply();
    }

    public void setSeenState(boolean seen) {
        preferences.edit().putBoolean("seen", seen).apply();
    }

    // Tracking consent was given.
    public boolean isEnabled() {
        // Returns false until true has been stored, so a fresh install counts as no consent.
        return preferences.getBoolean("accepted", false);
    }
}
