/*
 * Deletes every file in the app's private files directory, using the injected Context.
 */
package app.navigation.data;

import android.content.Context;

import javax.inject.Inject;

/**
 * Files the app keeps in its private storage (downloaded documents).
 */
public class LocalDataStore {

    private final Context context;

    @Inject
    public LocalDataStore(final Context context) {
        this.context = context;
    }

    public void clear() {
        // Each name that fileList returns is passed back to deleteFile; an empty list does
        // nothing.
        for (final String name : context.fileList()) {
            context.deleteFile(name);
        }
    }
}
