/*
 * Exercises MainActivity's document download, partner links, data loading and error reporting on a
 * signed-in activity from Signed.main. Each test gets a fresh controller and activity from the
 * field initialisers and waits through TestSupport.idleUntil, because downloads, loads, dialogs
 * and toasts arrive asynchronously. Files the app writes are read back from its files and cache
 * folders as text, so PDF content can be searched for plain strings. The dialog and toast helpers
 * note the latest dialog or the toast count before running an action, so they only report what
 * that action produced.
 */
package com.selvivan.henner.core.activities.basejobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.henner.xn.R;
import com.selvivan.henner.core.models.GenericKeyValueItem;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.views.widgets.LoaderButton;
import com.selvivan.henner.xn.TestSupport;
import com.selvivan.henner.xn.activities.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.navigation.ui.health.TpCardFragment;
import app.navigation.ui.networkcare.NetworkCareCategoriesFragment;
import app.valsano.ui.NetworkCareMapFragment;

@RunWith(RobolectricTestRunner.class)
public class BaseDocumentsTest {

    /**
     * Field initialisers run for every test instance, so each JUnit test works on its own
     * activity.
     */
    private final ActivityController<MainActivity> controller = Signed.main(null);
    private final MainActivity main = controller.get();

    private Fragment shown(String tag) {
        // Waits until a fragment with the tag is attached; the tag is the name MainActivity shows
        // the screen under.
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String text(String file) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so binary PDF bytes decode without error
        // while the ASCII text inside stays searchable.
        return new String(Files.readAllBytes(new File(main.getFilesDir(), file).toPath()), StandardCharsets.ISO_8859_1);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void downloadPdfSavesTheTpCardThenTheOtherDocumentThenShowsTheTpCard() throws Exception {
        // Before any download the card screen has no rows; back closes it so the download can show
        // it again.
        main.showTpCard();
        assertEquals(0, ((ViewGroup) shown("TPCardFragment").getView()).getChildCount());
        main.onBackPressed();
        // The download saves both documents and then shows the card screen with the card screen's
        // own title.
        main.downloadPdf(true);
        assertTrue(shown("TPCardFragment") instanceof TpCardFragment);
        assertTrue(text("tp_card.pdf").contains("Third-party payment card - Jean Dupont"));
        assertTrue(text("document.pdf").contains("Member card - Jean Dupont"));
        assertEquals(main.getString(R.string.tp_card_title), title());
        ViewGroup cards = (ViewGroup) shown("TPCardFragment").getView();
        // One row per saved document.
        assertEquals(2, cards.getChildCount());
        // Opening a row copies its PDF into the cache's documents folder and starts a PDF viewer
        // on it.
        cards.getChildAt(0).performClick();
        assertEquals("application/pdf", shadowOf(main).getNextStartedActivity().getType());
        assertTrue(new String(Files.readAllBytes(new File(main.getCacheDir(), "documents/tp_card.pdf").toPath()), StandardCharsets.ISO_8859_1).contains("Third-party payment card"));
        // checkActivities(true) makes starting an intent that no activity can handle throw, so
        // opening the second row must end in the document error dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(main.getString(R.string.document_error_message), dialog(() -> cards.getChildAt(1).performClick()));
    }

    @Test
    public void kalixiaOpensTheCategoriesWithTheMembersLinkAndSanteClairTheBrowser() {
        // The first loader opens the categories screen with type 5, plus a link and a key from the
        // member's data as arguments.
        main.loadKalixia();
        Bundle args = shown("networkCareCategoriesFragment").getArguments();
        assertEquals(5, args.getInt("networkCareCategoriesType"));
        assertEquals("https://kalixia.example.com/network", args.getString("kalixiaUrl"));
        assertEquals("kx-jdupont-7f3a", args.getString("kalixiaApiKey"));
        // The second loader opens the browser after an asynchronous fetch; peek waits without
        // consuming the intent, which is then read once.
        main.loadSanteClair();
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("https://santeclair.example.com/sso?member=jdupont", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void beneficiariesAndReferenceTableLoadThenAFoundCityOpensTheMap() {
        // The package response is cleared first so the assertion proves the load set it; the
        // button in loading state becomes enabled again when the load ends.
        UserSession.getInstance().setPackageConsumptionResponse(null);
        LoaderButton button = new LoaderButton(main);
        button.setLoading(true);
        main.loadBeneficiariesData(button);
        TestSupport.idleUntil(button::isEnabled);
        assertEquals("DE1", UserSession.getInstance().getPackageConsumptionResponse().getDentalPackage().getCode());
        UserSession.getInstance().setReferenceTable(null);
        main.refreshReferenceTable();
        TestSupport.idleUntil(() -> UserSession.getInstance().getReferenceTable() != null);
        // The city is matched regardless of case: lowercase lyon opens the map with the table's
        // key and the table's capitalised label as title.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("henner://find_professional/lyon")));
        Fragment map = shown("networkCareMapFragment");
        assertTrue(map instanceof NetworkCareMapFragment);
        assertEquals("69123", ((GenericKeyValueItem) map.getArguments().getParcelable("networkCareCategory")).getKey());
        assertEquals("Lyon", title());
    }

    @Test
    public void mistakesEndInADialogOrAToast() {
        // With the reference table loaded, an unknown city ends in the city-not-found toast.
        UserSession.getInstance().setReferenceTable(null);
        main.refreshReferenceTable();
        TestSupport.idleUntil(() -> UserSession.getInstance().getReferenceTable() != null);
        assertEquals(main.getString(R.string.city_not_found_message),
                toast(() -> controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("henner://find_professional/Atlantis")))));
        // A null token gives the invalid-session text, while a token set to expired gives the text
        // "Session expired".
        UserSession.getInstance().setToken(null);
        assertEquals(main.getString(R.string.invalid_session_message), dialog(() -> main.downloadPdf(true)));
        UserSession.getInstance().setToken("expired");
        assertEquals("Session expired", dialog(() -> main.downloadPdf(true)));
        LoaderButton button = new LoaderButton(main);
        button.setLoading(true);
        assertEquals("Session expired", dialog(() -> main.loadBeneficiariesData(button, false)));
        // A failed load still re-enables the button it was given.
        assertTrue(button.isEnabled());
        assertEquals(main.getString(R.string.kalixia_error_message), toast(main::loadKalixia));
        assertEquals(main.getString(R.string.sante_clair_error_message), toast(main::loadSanteClair));
        // Neither failed loader starts any activity.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // After finish(), showErrorDialog shows nothing: the latest dialog stays the one from
        // before.
        Dialog last = ShadowDialog.getLatestDialog();
        main.finish();
        main.showErrorDialog("late");
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    private String dialog(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // Compared by identity with the dialog present before the action, so an older dialog
        // cannot satisfy the wait; the text comes from the standard android.R.id.message view.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String toast(Runnable action) {
        // Counts instead of text, so a toast repeating the previous text still counts as new.
        int before = ShadowToast.shownToastCount();
        action.run();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }
}
