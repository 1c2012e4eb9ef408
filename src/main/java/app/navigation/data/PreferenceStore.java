/*
 * Wraps the private preference_store SharedPreferences file, opened once per instance, and offers
 * only a full reset.
 */
package app.navigation.data;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/**
 * The app preference store, reset on a language change.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    @Inject
    public PreferenceStore(final Context context) {
        preferences = context.getSharedPreferences("preference_store", Context.MODE_PRIVATE);
    }

    public void reset() {
        // apply writes in the background, so the cleared state is visible in memory at once but
        // may reach disk later.
        preferences.edit().clear().apply();
    }
}
