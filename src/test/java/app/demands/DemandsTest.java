package app.demands;

import static com.selvivan.henner.xn.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.henner.xn.R;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.xn.TestSupport;
import com.selvivan.henner.xn.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import app.navigation.ResourceId;
import app.navigation.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class DemandsTest {

    @Before
    public void reset() {
        UserSession.clearSession();
        // FileProvider's static sCache outlives each test's application; clearing it makes each
        // test resolve its file paths afresh.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Signs in and consumes the started main intent. It then rebuilds MainActivity from that
     * intent with the deep link, so the activity opens on the demands screen.
     */
    private MainActivity demands(String login, String password) {
        Intent main = TestSupport.nextStarted(TestSupport.signIn(login, password));
        // The selected person id is stored before the activity is built.
        AppPreferences.setSelectedPersonId(UserSession.getInstance().getPrimaryBeneficiaryId());
        main.setData(Uri.parse("henner://display/mydemands"));
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private static ListView list(MainActivity main, String tag, int rows) {
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ListView list = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
        // Waiting for the exact count, not just an adapter, means the helper returns only once the
        // expected rows are loaded.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static ListView forms(MainActivity main, int conversations, int rows) {
        // The demands list has one row per conversation plus one; 2 conversations give 3 rows,
        // which matches the direct list(main, "myDemandsFragment", 3) calls below.
        ListView demands = list(main, "myDemandsFragment", conversations + 1);
        // Clicks the view built for row 0 rather than the list item, so the row's own click
        // handler runs.
        demands.getAdapter().getView(0, null, demands).performClick();
        return list(main, "documentsFragment", rows);
    }

    @Test
    public void downloadsAFormOnceStorageIsGrantedAndToastsADenial() throws Exception {
        MainActivity main = demands("jdupont", "Secret#1");
        ListView forms = forms(main, 2, 2);
        assertEquals("Entente prealable dentaire", forms.getAdapter().getItem(0));
        // This first tap on row 1 triggers a storage permission request instead of a download.
        forms.performItemClick(null, 1, 1);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Both permissions are denied, which must give the storage_permission toast.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.storage_permission), ShadowToast.getTextOfLatestToast());
        // Clears started activities before the retry, so the later wait sees only the viewer
        // intent.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        forms.performItemClick(null, 1, 1);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is written under the cache's documents folder, and its Latin-1 text must name
        // the hospital stay form and the policy.
        byte[] pdf = Files.readAllBytes(new File(main.getCacheDir(), "documents/entente-hospitalisation.pdf").toPath());
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains("hospital stay - policy HX100200"));
    }

    @Test
    public void aMemberWithoutFormsSeesOneInertEmptyRow() {
        // Stores the same login and value that the first-connection test ends with, so this
        // account signs in like one that has completed it.
        AppPreferences.saveLogin("smartin");
        AppPreferences.savePassword("d85fcfb6a4a741f887696cab4661b1ea621efc1aa36ecbb70a7a69dbf886ada7");
        MainActivity main = demands("smartin", "Welcome#2");
        // Zero conversations give one demands row, and the documents list then holds a single
        // placeholder row.
        ListView forms = forms(main, 0, 1);
        assertEquals(main.getString(R.string.my_documents_empty), forms.getAdapter().getItem(0));
        // performItemClick returns false when no item click listener handled the tap.
        assertFalse(forms.performItemClick(null, 0, 0));
    }

    @Test
    public void aFormsErrorOnlyHidesTheProgressAndADownloadErrorIsToasted() {
        MainActivity main = demands("jdupont", "Secret#1");
        ListView demands = list(main, "myDemandsFragment", 3);
        String token = UserSession.getInstance().getToken();
        // A bad token makes the forms request fail; the real token is kept for restoring
        // afterwards.
        UserSession.getInstance().setToken("expired");
        demands.getAdapter().getView(0, null, demands).performClick();
        // Runs the pending transaction so the overlay can be read right after the click.
        main.getSupportFragmentManager().executePendingTransactions();
        View overlay = main.findViewById(ResourceId.loadingOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Advances the looper in 200 ms steps until the overlay hides, so delayed work after the
        // error gets to run.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return overlay.getVisibility() == View.GONE;
        });
        // After the error, the list has no adapter: only the progress changed.
        assertNull(((ListView) main.findViewById(R.id.list)).getAdapter());
        UserSession.getInstance().setToken(token);
        // Returns to the demands list with a valid token to reopen the forms.
        main.getSupportFragmentManager().popBackStackImmediate();
        ListView forms = forms(main, 2, 2);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The token is expired again for the download, so the first tap must toast Session
        // expired.
        UserSession.getInstance().setToken("expired");
        forms.performItemClick(null, 0, 0);
        idleUntil(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
        forms.performItemClick(null, 0, 0);
        main.getSupportFragmentManager().popBackStackImmediate();
        // Both failed downloads, the second cut short by leaving the screen, must log an entry
        // ending in "document erreur".
        idleUntil(() -> ShadowLog.getLogs().stream().filter(log -> log.msg.endsWith("document erreur")).count() == 2);
    }

    @Test
    public void dialsTheContractCodeWhetherCallPhoneIsGrantedOrRefused() {
        MainActivity main = demands("jdupont", "Secret#1");
        ListView list = list(main, "myDemandsFragment", 3);
        // Row 1 of the demands list asks for CALL_PHONE.
        list.getAdapter().getView(1, null, list).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Even when the permission is refused, an intent carrying tel:SEM is started.
        assertEquals("tel:SEM", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clearNextStartedActivities();
        list.getAdapter().getView(1, null, list).performClick();
        request = shadowOf(main).getLastRequestedPermission();
        // Granted both in the shadow application and in the result, so this path must start an
        // ACTION_DIAL intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:SEM", dial.getDataString());
    }
}
