/*
 * Splits a deep-link Uri into its parts. The host names a DeepLinkType, the path segments are the
 * arguments, and the first segment names a DeepLinkScreen. Names are matched to enum constants
 * after upper-casing, and an unknown or missing name gives null rather than an exception.
 */
package app.navigation.deeplink;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.henner.xn.R;

import java.util.List;
import java.util.Locale;

/**
 * Parses links of the form scheme://type/arg..., e.g. scheme://display/home or
 * scheme://find_professional/42.
 */
public final class DeepLinkParser {

    private DeepLinkParser() {
    }

    public static DeepLinkType getType(final Uri uri, final Context context) {
        return find(DeepLinkType.class, uri.getHost());
    }

    public static String[] getPathArguments(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        return segments.toArray(new String[0]);
    }

    public static DeepLinkScreen getScreen(final Uri uri, final Context context) {
        final String[] arguments = getPathArguments(uri);
        return arguments.length > 0 ? find(DeepLinkScreen.class, arguments[0]) : null;
    }

    public static void onInvalidLink(final Context context) {
        Toast.makeText(context, R.string.deep_link_invalid, Toast.LENGTH_SHORT).show();
    }

    private static <E extends Enum<E>> E find(final Class<E> type, final String name) {
        if (name == null) {
            return null;
        }
        try {
            // Locale.ROOT keeps the upper-casing independent of the device language.
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }
}
