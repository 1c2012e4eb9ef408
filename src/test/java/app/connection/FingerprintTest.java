/*
 * Robolectric tests of fingerprint enrolment after a first connection, driven through
 * FirstConnectionTest's static helpers. Each test swaps FingerprintHelper's device for a stub
 * whose answer field sets its reaction, and restores the previous device afterwards. They check
 * the stored preferences after enrolment or dismissal. They also check that a blocked sensor shows
 * an error dialog and re-enables the validate button without leaving the screen.
 */
package app.connection;

import static app.connection.FirstConnectionTest.openFirstConnection;
import static app.connection.FirstConnectionTest.screen;
import static app.connection.FirstConnectionTest.started;
import static app.connection.FirstConnectionTest.validate;
import static com.selvivan.henner.xn.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.henner.xn.R;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.views.widgets.LoaderButton;
import com.selvivan.henner.xn.activities.AuthentActivity;
import com.selvivan.henner.xn.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.client.modules.shared.util.FingerprintHelper;
import app.connection.fragments.FirstConnectionFragment;
import app.navigation.util.AppPreferences;
import stubs.device.FingerprintDevice;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    /**
     * Stub device; each test sets its answer field to choose the sensor outcome.
     */
    private final FingerprintDevice device = new FingerprintDevice();
    /**
     * The device in place before setUp, kept so tearDown can put it back for other tests.
     */
    private FingerprintHelper.Device system;

    @Before
    public void setUp() {
        // UserSession is a shared singleton, so a session left by another test is cleared first.
        UserSession.clearSession();
        system = FingerprintHelper.getDevice();
        FingerprintHelper.setDevice(device);
    }

    @After
    public void tearDown() {
        FingerprintHelper.setDevice(system);
    }

    @Test
    public void enrolmentAfterLoginProtectsThePassword() {
        AuthentActivity activity = openFirstConnection();
        validate(activity, "01/02/1985");
        assertEquals(MainActivity.class.getName(), started(activity));
        SharedPreferences prefs = AppPreferences.preferences();
        assertTrue(prefs.getBoolean("fingerprintEnabled", false) && prefs.getBoolean("fingerprintUsed", false));
        // The default equals the typed password, so the assertion fails both when the stored key
        // holds Welcome#2 and when no key was stored at all.
        assertFalse(prefs.getString("fingerprintKey", "Welcome#2").contains("Welcome#2"));
    }

    @Test
    public void dismissedEnrolmentAndBlockedSensor() throws Exception {
        device.answer = -1;
        // A key stored beforehand lets the test check that dismissing enrolment removes it.
        AppPreferences.preferences().edit().putString("fingerprintKey", "old").commit();
        AuthentActivity activity = openFirstConnection();
        validate(activity, "01/02/1985");
        // The dialog fragment and its inner dialog appear asynchronously, so the test waits for
        // both before pressing the negative button.
        idleUntil(() -> dialog(activity) != null && dialog(activity).getDialog() != null);
        ((AlertDialog) dialog(activity).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), started(activity));
        SharedPreferences prefs = AppPreferences.preferences();
        // After dismissal, the feature stays enabled but is marked unused, and the old key is
        // gone.
        assertTrue(prefs.getBoolean("fingerprintEnabled", false));
        assertFalse(prefs.getBoolean("fingerprintUsed", true));
        assertNull(prefs.getString("fingerprintKey", null));

        // The second part reuses the same activity, with a fresh session and a different stub
        // answer.
        UserSession.clearSession();
        device.answer = 5;
        LoaderButton button = activity.findViewById(R.id.lb_validate);
        // Puts the button in its loading state so the blocked path can be seen to undo it.
        button.setLoading(true);
        ((FirstConnectionFragment) screen(activity)).showFingerprintDialog(device.createEncryptCipher(), 2);
        shadowOf(Looper.getMainLooper()).idle();
        // No fingerprint dialog fragment is attached; a plain AlertDialog carries the blocked
        // message instead.
        assertNull(dialog(activity));
        AlertDialog blocked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.fingerprint_dialog_fingerprint_blocked),
                ((TextView) blocked.findViewById(android.R.id.message)).getText().toString());
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the blocked dialog ends loading and starts no activity.
        assertTrue(button.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Null when no fragment with this tag is attached.
     */
    private static DialogFragment dialog(AuthentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FingerprintDialog");
    }
}
