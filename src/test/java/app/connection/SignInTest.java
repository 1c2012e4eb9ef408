/*
 * Robolectric tests of the login screen. They check the application wiring when the launcher
 * starts, which menu entries show for given stored flags, that a successful login stores the
 * session and opens the main screen, and that a wrong password keeps the user on the form. The
 * menu helper reads the titles of the laid-out RecyclerView rows after idling the main looper.
 */
package app.connection;

import static com.selvivan.henner.xn.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.salomonbrys.kodein.ClassTypeToken;
import com.henner.xn.R;
import com.selvivan.henner.core.activities.HennerApplication;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.xn.TestSupport;
import com.selvivan.henner.xn.activities.AuthentActivity;
import com.selvivan.henner.xn.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.connection.fragments.LoginMenuFragment;
import app.navigation.state.ScreenHolder;
import app.navigation.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // The session singleton outlives each test, so it is cleared first.
        UserSession.clearSession();
    }

    @Test
    public void applicationStartsAndTracksTheLauncher() {
        HennerApplication app = (HennerApplication) RuntimeEnvironment.getApplication();
        AuthentActivity activity = Robolectric.buildActivity(AuthentActivity.class).setup().get();
        // The application tracks the resumed launcher as its current activity.
        assertSame(activity, app.getCurrentActivity());
        // The dependency container must mark this app as XN and provide an untagged ScreenHolder.
        assertEquals(Boolean.TRUE, app.getKodein().Instance(new ClassTypeToken<>(Boolean.class), "IS_HENNER_XN"));
        assertNotNull(app.getKodein().Instance(new ClassTypeToken<>(ScreenHolder.class), null));
        assertNotNull(app.getCoreComponent().getValue().activityTracker());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("loginMenuFragment") instanceof LoginMenuFragment);
    }

    @Test
    public void menuShowsTheEnabledEntriesAndLoginOnlyWithoutThem() {
        // With no stored flags, only the login entry shows.
        assertEquals(List.of("Log in"), menu(Robolectric.buildActivity(AuthentActivity.class).setup().get()));
        // commit writes synchronously, so the next activity sees these flags; tpCardEnabled is
        // set, yet no entry beyond the two titles is expected.
        AppPreferences.preferences().edit().putBoolean("hennerPassEnabled", true).putString("hennerPassCode", "HP-42")
                .putBoolean("networkCareEnabled", true).putBoolean("tpCardEnabled", true).commit();
        AuthentActivity activity = Robolectric.buildActivity(AuthentActivity.class).setup().get();
        assertEquals(List.of("Henner Pass", "Network care"), menu(activity));
        ((RecyclerView) activity.findViewById(R.id.rv_menu)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("networkCareCategoriesFragment"));
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMainScreen() {
        AuthentActivity activity = TestSupport.signIn("jdupont", "Secret#1");
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertNotNull(UserSession.getInstance().getToken());
        assertEquals("jdupont", UserSession.getInstance().getUser().getLogin());
        // A Connexion analytics event must have been logged under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("label=Connexion")));
    }

    @Test
    public void contractBeneficiariesCarryAccessCodesAndBirthDates() {
        TestSupport.signIn("jdupont", "Secret#1");
        // Sign-in alone must load the contract data that these two queries read.
        assertTrue(UserSession.getInstance().hasBeneficiaryWithAccessCode());
        assertTrue(UserSession.getInstance().hasYoungAdultBeneficiary());
    }

    @Test
    public void wrongPasswordStaysOnTheFormWithTheMessage() {
        TestSupport.startServer();
        AuthentActivity activity = Robolectric.buildActivity(AuthentActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cet_login)).setText("jdupont");
        ((EditText) activity.findViewById(R.id.cet_password)).setText("nope");
        activity.findViewById(R.id.lb_login).performClick();
        // The failure shows up as a toast only after the server answers, so the test waits for any
        // toast first.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong policy number, login or password", ShadowToast.getTextOfLatestToast());
        // On failure, the login button is usable again, no activity starts and no token is stored.
        assertTrue(activity.findViewById(R.id.lb_login).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(UserSession.getInstance().getToken());
    }

    private static List<String> menu(AuthentActivity activity) {
        // Idling first lets the RecyclerView lay out its rows; only attached children are read, so
        // rows off-screen would be missed.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is cast to a TextView, so a row with another layout would throw here.
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
