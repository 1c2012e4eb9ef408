/*
 * Writes analytics events and screen views as info-level log lines under the tag "Analytics"; no
 * other output is produced.
 */
package app.navigation.util.tracking;

import android.content.Context;
import android.util.Log;

/** Records analytics events and screen views in the Android log. */
public final class AnalyticsTracker {

    private static final String TAG = "Analytics";

    private AnalyticsTracker() {
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        // For example, trackEvent(ctx, "Form", "Send", null) logs "event category=Form action=Send
        // label=null".
        Log.i(TAG, "event category=" + category + " action=" + action + " label=" + label);
    }

    public static void trackScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }
}
