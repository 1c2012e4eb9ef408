/*
 * Keeps the context it is given and, when restart is called, restarts the whole application
 * process through ProcessPhoenix, losing all in-memory state.
 */
package com.selvivan.henner.core.activities;

import android.content.Context;

import com.jakewharton.processphoenix.ProcessPhoenix;

// Restarts the application process.
public class SessionController {

    private final Context context;

    public SessionController(Context context) {
        this.context = context;
    }

    public void restart() {
        ProcessPhoenix.triggerRebirth(context);
    }
}
