/*
 * Checks that starting the app from its launcher entry opens the login activity with the login
 * menu fragment attached.
 */
package com.selvivan.henner.xn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.connection.fragments.LoginMenuFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheLoginMenu() throws Exception {
        // The application id com.henner.xn differs from the activities' Java package. If no
        // launcher entry is found, the intent is null and the next line fails with a
        // NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.henner.xn");
        assertEquals("com.selvivan.henner.xn.activities.AuthentActivity", launch.getComponent().getClassName());
        // The class is loaded from the intent, so the test runs whatever the manifest declares.
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before the lookup.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("loginMenuFragment") instanceof LoginMenuFragment);
    }
}
