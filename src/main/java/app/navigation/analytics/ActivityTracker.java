/*
 * Records each activity becoming active or inactive as a debug log line, and keeps no state.
 */
package app.navigation.analytics;

import android.util.Log;

import javax.inject.Inject;

/**
 * Activity-level analytics, written to the log.
 */
public class ActivityTracker {

    @Inject
    public ActivityTracker() {
    }

    public void trackActivity(final String name, final boolean active) {
        Log.d("ActivityTracker", name + (active ? " active" : " inactive"));
    }
}
