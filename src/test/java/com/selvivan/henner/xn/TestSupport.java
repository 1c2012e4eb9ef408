/*
 * Gives the tests one local server shared by all of them, a way to wait for answers delivered
 * asynchronously, and a sign-in helper. signIn starts the server and builds the login activity. It
 * fills in and submits the form, then uses idleUntil to run the main looper until the activity has
 * started another one. nextStarted then takes that activity's intent.
 */
package com.selvivan.henner.xn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.henner.xn.R;
import com.selvivan.henner.xn.activities.AuthentActivity;

import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.server.StubServer;

/** Shared by the tests: the stand-in server on the app's port, waiting for callbacks, signing in. */
public final class TestSupport {

    /**
     * Set before the start is attempted, so this copy of the class never tries a second start,
     * even if the first one failed.
     */
    private static boolean started;

    private TestSupport() {
    }

    public static synchronized void startServer() {
        if (!started) {
            started = true;
            try {
                // The port is fixed, and the catch below depends on that: a second bind to 8089
                // fails with an IOException, which start wraps in an UncheckedIOException.
                StubServer.start(8089);
            } catch (UncheckedIOException alreadyStartedByAnotherSandboxOfThisRun) {
                // test classes with other shadows get their own copy of this class; one server serves all
            }
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    public static void idleUntil(BooleanSupplier condition) {
        // Waits at most 10 seconds, idling the looper and sleeping 20 ms per round. The last idle
        // and the assertion run even after a timeout, so an unmet condition fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Logs in from the launcher's login form; returns the login screen once the next screen was started. */
    public static AuthentActivity signIn(String login, String password) {
        startServer();
        AuthentActivity activity = Robolectric.buildActivity(AuthentActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cet_login)).setText(login);
        ((EditText) activity.findViewById(R.id.cet_password)).setText(password);
        activity.findViewById(R.id.lb_login).performClick();
        // peek leaves the started intent queued, so nextStarted can still take it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** The intent of the screen the activity started last. */
    public static Intent nextStarted(AuthentActivity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the one
        // started before it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
