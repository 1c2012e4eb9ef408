/*
 * Writes the three fingerprint values to the app's shared preferences under fixed keys. apply()
 * updates memory at once and writes to disk in the background, and nothing here reads the values
 * back.
 */
package app.client.modules.shared.util;

import app.navigation.util.AppPreferences;

/** Persisted fingerprint state: enabled, used for login, and the stored (encrypted) key. */
public final class FingerprintSettings {

    private FingerprintSettings() {
    }

    public static void setFingerprintEnabled(boolean enabled) {
        AppPreferences.preferences().edit().putBoolean("fingerprintEnabled", enabled).apply();
    }

    public static void setFingerprintUsed(boolean used) {
        AppPreferences.preferences().edit().putBoolean("fingerprintUsed", used).apply();
    }

    public static void setFingerprintKey(String key) {
        AppPreferences.preferences().edit().putString("fingerprintKey", key).apply();
    }
}
