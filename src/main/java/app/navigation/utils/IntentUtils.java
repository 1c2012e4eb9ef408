/*
 * Builds an intent that opens a URL; Uri.parse does not validate the text it is given.
 */
package app.navigation.utils;

import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {
    private IntentUtils() {
    }

    /** An intent that opens the url in a browser. */
    public static Intent createBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
