/*
 * Robolectric tests of the first-connection flow, with static helpers that FingerprintTest reuses.
 * openFirstConnection starts the test server, logs in with an account that needs a first
 * connection, and waits for the birth-date fragment to be resumed. validate types a date and
 * presses validate; started waits for the next started activity and consumes it. The tests cover
 * the empty-field error, the date picker, a wrong birth date replacing the screen, and the
 * invalid-session path reached by calling the fragment's login callback directly.
 */
package app.connection;

import static com.selvivan.henner.xn.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.henner.xn.R;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.views.widgets.LoaderButton;
import com.selvivan.henner.xn.TestSupport;
import com.selvivan.henner.xn.activities.AuthentActivity;
import com.selvivan.henner.xn.activities.MainActivity;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.connection.fragments.FirstConnectionFragment;
import app.navigation.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FirstConnectionTest {

    @Before
    public void setUp() {
        // The session is a singleton shared across tests, so each test starts clean.
        UserSession.clearSession();
    }

    /** smartin needs a first connection: the launcher's login answers -140 and shows the birth-date screen. */
    static AuthentActivity openFirstConnection() {
        TestSupport.startServer();
        // setup drives the activity through create, start and resume, so the login views exist
        // before the fields are filled.
        AuthentActivity activity = Robolectric.buildActivity(AuthentActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cet_login)).setText("smartin");
        ((EditText) activity.findViewById(R.id.cet_password)).setText("Welcome#2");
        activity.findViewById(R.id.lb_login).performClick();
        // The screen fragment appears only after the server round trip, so the helper idles until
        // it exists and is resumed.
        idleUntil(() -> screen(activity) != null && screen(activity).isResumed());
        return activity;
    }

    static Fragment screen(AuthentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("firstConnectionFragment");
    }

    static void validate(AuthentActivity activity, String birthDate) {
        ((TextView) activity.findViewById(R.id.ctv_birthdate)).setText(birthDate);
        activity.findViewById(R.id.lb_validate).performClick();
    }

    /**
     * getNextStartedActivity consumes the intent, so a second call waits for the next one.
     */
    static String started(AuthentActivity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void birthDateFromThePickerCompletesTheFirstConnection() {
        AuthentActivity activity = openFirstConnection();
        TextView date = activity.findViewById(R.id.ctv_birthdate);
        // Validating with no date must set the empty-field error on the date view.
        activity.findViewById(R.id.lb_validate).performClick();
        assertEquals(activity.getString(R.string.global_empty_field), String.valueOf(date.getError()));
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate start = LocalDate.now().minusYears(35);
        // Year and month are compared as one number, year*100+month, with joda's 1-based month
        // shifted to the picker's 0-based one; a start in June 1990 gives 1990*100+5 = 199005 on
        // both sides. The day is not compared.
        assertEquals(start.getYear() * 100 + start.getMonthOfYear() - 1, picker.getDatePicker().getYear() * 100 + picker.getDatePicker().getMonth());
        // The month argument is 0-based, so this is 1 February 1985, shown as 01/02/1985.
        picker.updateDate(1985, 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/02/1985", date.getText().toString());
        activity.findViewById(R.id.lb_validate).performClick();
        assertEquals(MainActivity.class.getName(), started(activity));
        // After validation, the stored value for smartin must equal this exact string, which is
        // not the typed password.
        assertEquals("d8570b5a19f1ac02c53baaaeb9c69c38ce576bd6cdccb7a0709281338c6dc1d6", AppPreferences.getStoredValue("smartin"));

        UserSession.clearSession();
        // With the session cleared, a normal sign-in with the same credentials now reaches the
        // main screen.
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(TestSupport.signIn("smartin", "Welcome#2")).getComponent().getClassName());
    }

    @Test
    public void wrongBirthDateGivesAFreshScreenAndExpiredSessionTheDialog() {
        AuthentActivity activity = openFirstConnection();
        // Kept to check that a wrong date yields a new fragment instance, and later to reuse its
        // arguments.
        Fragment first = screen(activity);
        View button = activity.findViewById(R.id.lb_validate);
        validate(activity, "01/01/1990");
        // Waits for a different, resumed instance under the same tag.
        idleUntil(() -> screen(activity) != first && screen(activity).isResumed());
        assertEquals("Wrong birth date", ShadowToast.getTextOfLatestToast());
        // The button found before the error must be enabled again.
        assertTrue(button.isEnabled());
        validate(activity, "01/02/1985");
        assertEquals(MainActivity.class.getName(), started(activity));

        UserSession.clearSession();
        // Probe takes the original arguments so it can stand in for the screen and fire the
        // callback's error branch on demand.
        Probe probe = new Probe();
        probe.setArguments(first.getArguments());
        // commitNow makes the swap synchronous, so the lb_validate found next belongs to the
        // probe's view.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, probe, "firstConnectionFragment").commitNow();
        ((LoaderButton) activity.findViewById(R.id.lb_validate)).setLoading(true);
        probe.answer(-110, "Session expired");
        // Error -110 must show the invalid-session dialog, toast the message and re-enable
        // validate.
        assertEquals(activity.getString(R.string.invalid_session_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.lb_validate).isEnabled());
    }

    /** The first-connection screen answering its login callback with a given error. */
    public static class Probe extends FirstConnectionFragment {
        /**
         * Package-private so the test can call it; it reports the error through a callback built
         * for the current activity.
         */
        void answer(int code, String message) {
            createAuthCallback(getActivity()).onError(code, message);
        }
    }
}
