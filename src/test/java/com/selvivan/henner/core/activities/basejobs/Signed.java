/*
 * Builds a fully set-up MainActivity for a signed-in member whose beneficiary choice is already
 * stored, and passes an optional deep link as intent data.
 */
package com.selvivan.henner.core.activities.basejobs;

import android.content.Intent;
import android.net.Uri;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.xn.TestSupport;
import com.selvivan.henner.xn.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.navigation.util.AppPreferences;

/** jdupont signed in from the launcher, beneficiary B1 chosen earlier: the MainActivity started next. */
final class Signed {

    static ActivityController<MainActivity> main(Uri link) {
        // The session singleton is cleared first so that state left by an earlier test cannot leak
        // into the sign-in.
        UserSession.clearSession();
        Intent intent = TestSupport.nextStarted(TestSupport.signIn("jdupont", "Secret#1")).setData(link);
        AppPreferences.setSelectedPersonId("B1");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
