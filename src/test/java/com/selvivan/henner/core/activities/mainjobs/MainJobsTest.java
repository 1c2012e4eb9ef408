/*
 * Drives MainActivity under Robolectric through start-up, beneficiary selection, tabs, deep links,
 * the back stack, the loading overlay, logout, language change, certificate download, the cookie
 * banner and secondary screens. Each test begins from the state reset() leaves: an emptied
 * FileProvider cache, a cleared session singleton and fresh cookie preferences. Helpers sign in
 * through TestSupport and build a resumed activity. They then read the fragment container, the
 * overlay visibility, log lines and the latest dialog. Background work is awaited with
 * TestSupport.idleUntil, and its effects are checked through log tags such as ProfileSynchronizer
 * and Analytics.
 */
package com.selvivan.henner.core.activities.mainjobs;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.henner.xn.R;
import com.selvivan.henner.core.activities.BaseMainActivity;
import com.selvivan.henner.core.models.GenericKeyValueItem;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.referenceTable.ReferenceTable;
import com.selvivan.henner.core.models.refund.Refund;
import com.selvivan.henner.xn.TestSupport;
import com.selvivan.henner.xn.activities.AuthentActivity;
import com.selvivan.henner.xn.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.navigation.ui.account.SelectBeneficiaryFragment;
import app.navigation.ui.cookie.CookieConsentManager;
import app.navigation.ui.cookie.CookieConsentPreferences;
import app.navigation.util.AppPreferences;
import app.valsano.ui.NetworkCareMapFragment;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Recreated before every test on the application context; tests accept cookies or inspect
     * consent through it.
     */
    private CookieConsentPreferences consent;
    /**
     * A process-wide singleton that the activity also uses, so the test reads what the activity
     * stored, and reset() must clear it.
     */
    private final UserSession session = UserSession.getInstance();

    @Before
    public void reset() {
        // FileProvider keeps its path strategies in a static cache, so entries from an earlier
        // test would otherwise carry that test's paths into this one.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        UserSession.clearSession();
        // Tests expect null here, meaning the languages have not been fetched yet; the certificate
        // tests set a list when they want to skip that step.
        session.setMembershipLanguages(null);
        consent = new CookieConsentPreferences(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<MainActivity> build(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // callers always get a resumed activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Intent signIn(String login, String password) {
        // The intent returned by the sign-in step is what build receives, so the activity starts
        // with whatever that step put on it.
        return TestSupport.nextStarted(TestSupport.signIn(login, password));
    }

    /** jdupont signed in, B1 chosen on an earlier visit, started with the link (or none). */
    private static ActivityController<MainActivity> jdupont(String link) {
        // The stored choice must be written before the activity is built, because start-up reads
        // it to pick the beneficiary.
        AppPreferences.setSelectedPersonId("B1");
        Intent intent = signIn("jdupont", "Secret#1");
        // A null link leaves the intent without data, so no deep link is handled.
        return build(link == null ? intent : intent.setData(Uri.parse(link)));
    }

    private static Fragment shown(MainActivity a) {
        // Fragment commits run later; executing the pending ones first makes the lookup see the
        // newest screen. A null result means no secondary screen is shown.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static int visibility(MainActivity a) {
        return a.findViewById(R.id.loading_overlay).getVisibility();
    }

    /** The overlay once its fade has ended. */
    private static int overlay(MainActivity a) {
        // Advancing the main looper by a second lets any fade finish, so the result is the final
        // visibility and not a value taken mid-fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return visibility(a);
    }

    private static boolean logged(String tag, String text) {
        // Matches a substring of any message under the tag, so the expected text may be just a
        // fragment of a longer log line.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private static AlertDialog dialog() {
        // Gives null when no dialog was shown or the latest one is not an AlertDialog, which lets
        // tests assert that no picker appeared.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Shows a screen; checks its tag and back-stack name. */
    private static Fragment opens(MainActivity a, Runnable show, String tag) {
        show.run();
        FragmentManager fm = a.getSupportFragmentManager();
        // Both the tag given to the fragment and the name of the newest back-stack entry must
        // equal the expected string.
        assertEquals(tag, shown(a).getTag());
        assertEquals(tag, fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
        return shown(a);
    }

    private static void pick(int item) {
        // Clicks a row of the latest dialog's list, passing the index as both position and id.
        dialog().getListView().performItemClick(null, item, item);
    }

    @Test
    public void startAutoSelectsTheOnlyBeneficiaryAndPushesItsDetails() {
        new CookieConsentManager(consent).acceptAll();
        // smartin's first connection was made earlier: the app kept the value it sent then.
        AppPreferences.saveLogin("smartin");
        AppPreferences.savePassword("d85fcfb6a4a741f887696cab4661b1ea621efc1aa36ecbb70a7a69dbf886ada7");
        // This account has a single beneficiary, so it is selected without the selection screen;
        // that is why the container is empty and the first tab is current.
        MainActivity a = build(signIn("smartin", "Welcome#2")).get();
        assertEquals("B10", session.getSelectedBeneficiaryId());
        // The profile push runs in the background. The test waits for the end of its log entry,
        // then checks the start of the same entry.
        TestSupport.idleUntil(() -> logged("ProfileSynchronizer", "INDIVIDUAL, 0, en, BE]"));
        assertTrue(logged("ProfileSynchronizer", "P10 [P10, Martin, Sophie, F, sophie.martin@example.com"));
        assertEquals(0, a.getViewPager().getCurrentItem());
        assertNull(shown(a));
    }

    @Test
    public void startFallsBackOnStaleChoiceFailedDetailsAndRecreatedProcess() {
        new CookieConsentManager(consent).acceptAll();
        AppPreferences.setSelectedPersonId("B9");
        Intent intent = signIn("jdupont", "Secret#1");
        // B9 is not one of this member's beneficiaries, so the stale choice is ignored and the
        // selection screen is shown instead.
        assertTrue(shown(build(intent).get()) instanceof SelectBeneficiaryFragment);

        AppPreferences.setSelectedPersonId("B1");
        // With an expired token, the later requests fail, yet start-up must still push the
        // profile, as the awaited log lines show.
        session.setToken("expired");
        build(intent);
        TestSupport.idleUntil(() -> logged("ProfileSynchronizer", "P1 [P1, Dupont, Jean"));
        assertTrue(logged("ProfileSynchronizer", ", COLLECTIVE, , fr, FR]"));

        // Resetting the static flag imitates a process recreated by the system, and creating with
        // a saved Bundle marks the start as a restore.
        ReflectionHelpers.setStaticField(BaseMainActivity.class, "appStarted", false);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, intent).create(new Bundle()).get();
        // Such an activity stays at CREATED, finishes itself and starts the process-restart
        // activity instead of going on.
        assertEquals(Lifecycle.State.CREATED, restarted.getLifecycle().getCurrentState());
        assertTrue(restarted.isFinishing());
        assertEquals("com.jakewharton.processphoenix.ProcessPhoenix", shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBeneficiaryPickedOnTheSelectionScreenGoesOnWithTheStart() {
        new CookieConsentManager(consent).acceptAll();
        // With no stored choice, a member with several beneficiaries sees the selection list.
        AppPreferences.setSelectedPersonId(null);
        MainActivity a = build(signIn("jdupont", "Secret#1")).get();
        ListView names = (ListView) shown(a).getView();
        assertEquals("Marie Dupont", names.getAdapter().getItem(1));
        // Row 1 is the second beneficiary; picking it stores B2, closes the selection screen and
        // brings back the pager.
        names.performItemClick(null, 1, 1);
        assertEquals("B2", AppPreferences.getSelectedPersonId());
        assertNull(shown(a));
        assertEquals(VISIBLE, a.getViewPager().getVisibility());
        TestSupport.idleUntil(() -> logged("ProfileSynchronizer", "P2 [P2, Dupont, Marie"));
    }

    @Test
    public void theStartPushesThePolicyNumberOfTheSignIn() {
        new CookieConsentManager(consent).acceptAll();
        // Even with no policy number in the session, the one from the sign-in must reach the
        // profile sync log.
        session.setPolicyNumber(null);
        jdupont(null);
        TestSupport.idleUntil(() -> logged("ProfileSynchronizer", "Cadres, HX100200, Sante Expatries"));
    }

    @Test
    public void tabsSetTheUserKeyBroadcastAndTrack() {
        MainActivity a = jdupont(null).get();
        TabLayout tabs = a.findViewById(R.id.main_tab_layout);
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        // The key contains the selected beneficiary id B1, so the health flag is stored per
        // beneficiary; it is written straight into preferences before the tabs switch.
        AppPreferences.preferences().edit().putBoolean("com.henner.xnB1.healthEnabled", true).commit();
        // Selecting tab 2 marks the network-care first launch as done, and with B1 current,
        // isHealthEnabled reads the flag just written.
        tabs.getTabAt(2).select();
        assertFalse(AppPreferences.isNetworkCareFirstLaunch());
        assertTrue(AppPreferences.isHealthEnabled());
        tabs.getTabAt(3).select();
        assertFalse(AppPreferences.isHealthEnabled());
        // Selecting tab 3 broadcasts its index as a one-element fragmentNo array and logs both a
        // screen view and a click for the health home screen.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertArrayEquals(new int[]{3}, sent.get(sent.size() - 1).getIntArrayExtra("fragmentNo"));
        assertTrue(logged("Analytics", "screen HealthHome"));
        assertTrue(logged("Analytics", "action=Click label=HealthHome"));
    }

    @Test
    public void deepLinksOpenTheirScreenAndRejectBadOnes() {
        ActivityController<MainActivity> c = jdupont("henner://display/reimbursments");
        MainActivity a = c.get();
        // The reimbursements link switches the pager to tab 1 instead of pushing a fragment.
        assertEquals(1, a.getViewPager().getCurrentItem());
        // Links sent to the running activity arrive through onNewIntent; the demands link pushes a
        // screen.
        c.newIntent(new Intent().setData(Uri.parse("henner://display/mydemands")));
        assertEquals("myDemandsFragment", shown(a).getTag());
        // The professional-search link needs the reference table, so the test loads it and waits
        // before sending that link.
        a.refreshReferenceTable();
        TestSupport.idleUntil(() -> session.getReferenceTable() != null);
        c.newIntent(new Intent().setData(Uri.parse("henner://find_professional/Lyon")));
        assertTrue(shown(a) instanceof NetworkCareMapFragment);
        // Unknown host, missing path, unknown path and missing city each raise the invalid-link
        // toast once, giving four, while the earlier valid links raised none.
        for (String bad : new String[]{"henner://unknown/x", "henner://display", "henner://display/nowhere", "henner://find_professional"}) {
            c.newIntent(new Intent().setData(Uri.parse(bad)));
        }
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.deep_link_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFollowsTheBackStackRules() {
        MainActivity a = jdupont(null).get();
        a.showNetworkCareCategories(0);
        a.showFragment(new Fragment(), null, "networkCareListFragment");
        shown(a);
        // Back first pops the list to the categories screen, then pops that screen back to the
        // pager; with nothing left, the task moves to the background and the activity does not
        // finish.
        a.onBackPressed();
        assertEquals("networkCareCategoriesFragment", shown(a).getTag());
        a.onBackPressed();
        assertNull(shown(a));
        assertEquals(VISIBLE, a.getViewPager().getVisibility());
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
        a.navigateToTab(3);
        // A screen opened while tab 3 is current returns to that tab on back.
        a.showHealthCgu();
        shown(a);
        a.onBackPressed();
        assertNull(shown(a));
        assertEquals(3, a.getViewPager().getCurrentItem());

        // A new start without a stored choice shows the selection screen. Back from there signs
        // the member out and opens the sign-in activity.
        AppPreferences.setSelectedPersonId(null);
        MainActivity s = build(a.getIntent()).get();
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertNull(session.getToken());
        assertEquals(AuthentActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadingOverlayFollowsTheCombinedKeys() {
        ActivityController<MainActivity> c = jdupont(null);
        MainActivity a = c.get();
        // Loading keys are combined: the overlay stays visible while any key is true and hides
        // only once every key is false.
        a.setLoadingState("a", true);
        assertEquals(VISIBLE, overlay(a));
        a.setLoadingState("b", true);
        // A second key raised while the overlay is shown leaves it fully opaque.
        assertEquals(1f, a.findViewById(R.id.loading_overlay).getAlpha(), 0f);
        a.setLoadingState("a", false);
        assertEquals(VISIBLE, overlay(a));
        a.setLoadingState("b", false);
        assertEquals(GONE, overlay(a));
        a.setLoadingState("a", true);
        // Pausing and resuming drops key a, so the overlay is gone at once without idling. A new
        // key shows it again.
        c.pause().resume();
        assertEquals(GONE, visibility(a));
        a.setLoadingState("c", true);
        assertEquals(VISIBLE, overlay(a));
    }

    @Test
    public void logoutEndsTheSessionOrToastsTheFailure() {
        MainActivity a = jdupont(null).get();
        String token = session.getToken();
        // Logout with an expired token fails. The overlay shows during the call, the error is
        // toasted and the overlay then hides.
        session.setToken("expired");
        a.logout();
        assertEquals(VISIBLE, visibility(a));
        TestSupport.idleUntil(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(GONE, overlay(a));
        // With the real token back, logout clears the token, finishes, opens the sign-in activity
        // and logs the success event.
        session.setToken(token);
        a.logout();
        TestSupport.idleUntil(a::isFinishing);
        assertNull(session.getToken());
        assertEquals(AuthentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logged("Analytics", "action=ValidateSuccess"));
    }

    @Test
    public void languageChangeRestartsAndClearsPerLanguageData() throws Exception {
        MainActivity a = jdupont(null).get();
        // Seeds data kept per language: a reference table, a languages list, cache files including
        // a language-tagged certificate, an app file and a preference-store entry.
        ReferenceTable old = new ReferenceTable();
        session.setReferenceTable(old);
        session.setMembershipLanguages(new ArrayList<>());
        File cached = new File(a.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        File certificate = new File(a.getCacheDir(), "documents/CERT-C101-es.pdf");
        assertTrue(certificate.getParentFile().mkdirs() && certificate.createNewFile());
        a.openFileOutput("doc.pdf", 0).close();
        a.getSharedPreferences("preference_store", 0).edit().putString("k", "v").commit();
        // The reload clears the languages, the app files and that preference store at once. It
        // then finishes and starts a new activity flagged to reload data in the current language.
        a.reloadForLanguageChange();
        assertTrue(a.isFinishing());
        assertNull(session.getMembershipLanguages());
        assertEquals(0, a.fileList().length);
        assertTrue(a.getSharedPreferences("preference_store", 0).getAll().isEmpty());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("reloadDataToCurrentLanguage", false));
        // The cache files are removed and a new reference table is loaded only once the relaunched
        // activity starts with that flag.
        build(next);
        assertFalse(cached.exists());
        assertFalse(certificate.exists());
        assertNotSame(old, session.getReferenceTable());
    }

    @Test
    public void affiliateCertificateIsRequestedAndOpened() throws Exception {
        MainActivity a = jdupont(null).get();
        // Languages are fetched first, then a contract picker and a language picker follow; picks
        // 0 and 1 choose C100 and English, as the file name and content checked below confirm.
        a.prepareContractSelection();
        TestSupport.idleUntil(() -> dialog() != null);
        pick(0);
        pick(1);
        assertEquals(VISIBLE, visibility(a));
        // The download runs in the background under the overlay and ends by starting a view intent
        // on the saved PDF.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        File pdf = new File(a.getCacheDir(), "documents/CERT-C100-en.pdf");
        // Reading the file as ISO-8859-1 maps each raw byte to one character, so the embedded text
        // can be found in the PDF bytes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("contract C100 Sante Expat Monde - language English"));
        assertEquals(GONE, overlay(a));
    }

    @Test
    public void affiliateCertificateCancelsAndFailuresLeaveNoOverlay() {
        MainActivity a = jdupont(null).get();
        String token = session.getToken();
        // With an expired token, the languages fetch fails: the error is toasted and no picker
        // appears.
        session.setToken("expired");
        a.prepareContractSelection();
        TestSupport.idleUntil(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog());
        // A preset one-item list skips the fetch, so the picker appears at once. Cancelling at
        // either step must leave the overlay hidden.
        session.setMembershipLanguages(Arrays.asList(new GenericKeyValueItem()));
        a.prepareContractSelection();
        dialog().cancel();
        assertEquals(GONE, overlay(a));
        a.prepareContractSelection();
        pick(0);
        dialog().cancel();
        assertEquals(GONE, overlay(a));
        a.prepareContractSelection();
        pick(0);
        // Completing both picks with the expired token shows the overlay until the failed download
        // hides it.
        pick(0);
        assertEquals(VISIBLE, visibility(a));
        TestSupport.idleUntil(() -> overlay(a) == GONE);

        session.setToken(token);
        session.setMembershipLanguages(null);
        // With checkActivities on, starting an activity that no app resolves throws, so opening
        // the PDF fails and the no-app message dialog is expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The dialog left from earlier is remembered so that the wait can tell when a new picker
        // appears.
        AlertDialog before = dialog();
        a.prepareContractSelection();
        TestSupport.idleUntil(() -> dialog() != before);
        pick(1);
        pick(2);
        TestSupport.idleUntil(() -> dialog().findViewById(android.R.id.message) instanceof TextView
                && a.getString(R.string.no_app_to_open_document).equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void cookieBannerButtonsAndExpiry() {
        ActivityController<MainActivity> c = jdupont(null);
        MainActivity a = c.get();
        View banner = a.findViewById(R.id.cookie_banner);
        // Consent is fresh after reset(), so the banner shows.
        assertEquals(VISIBLE, banner.getVisibility());
        a.findViewById(R.id.cookie_accept_button).performClick();
        assertEquals(GONE, banner.getVisibility());
        assertTrue(consent.isEnabled());
        // 86400000 ms is one day. An acceptance 180 days old still hides the banner on resume; at
        // 181 days it shows again.
        consent.setCookieAcceptedAt(System.currentTimeMillis() - 180L * 86400000);
        c.pause().resume();
        assertEquals(GONE, banner.getVisibility());
        consent.setCookieAcceptedAt(System.currentTimeMillis() - 181L * 86400000);
        c.pause().resume();
        assertEquals(VISIBLE, banner.getVisibility());
        // Closing hides the banner, leaves tracking off and records when the banner was seen.
        // Customize then opens the personalization screen.
        a.findViewById(R.id.cookie_close_button).performClick();
        assertEquals(GONE, banner.getVisibility());
        assertFalse(consent.isEnabled());
        assertNotEquals(-1L, consent.getCookieSeenAt());
        a.findViewById(R.id.cookie_customize_button).performClick();
        assertEquals("CookiePersonalizationFragment", shown(a).getTag());
    }

    @Test
    public void secondaryScreensCarryTagNameArgumentsAndTitle() {
        MainActivity a = jdupont(null).get();
        Fragment custom = new Fragment();
        custom.setArguments(new Bundle());
        // Gson parses leniently, so the unquoted key and single quotes are accepted; only the
        // category label is set, and it feeds the details title below.
        Refund refund = new Gson().fromJson("{categoryLabel:'Dentaire'}", Refund.class);
        opens(a, a::showInformation, "informationFragment");
        opens(a, a::showFaq, "faqFragment");
        assertEquals("https://faq/7", opens(a, () -> a.showFaqDetails("https://faq/7"), "faqDetailsFragment").getArguments().getString("url"));
        opens(a, () -> a.showMyDemandsList(new HashMap<>(), 0), "myDemandsListFragment");
        Bundle kept = custom.getArguments();
        // A fragment that already has arguments must keep the very same Bundle object.
        assertSame(kept, opens(a, () -> a.showFragment(custom, null, "custom"), "custom").getArguments());
        opens(a, () -> a.showAttachment("C100", "RIB"), "AttachmentFragment");
        opens(a, () -> a.showMessagingAttachment("M1", "C100", 5L), "MessagingAttachmentFragment");
        opens(a, a::showSettings, "settingsFragment");
        opens(a, a::showShortcutAccesses, "shortcutAccesses");
        opens(a, a::showFingerprintSettings, "fingerprintSetting");
        opens(a, a::showGlossary, "glossaryFragment");
        opens(a, () -> a.showGlossaryDetails("https://glossary/3"), "glossaryDetailsFragment");
        opens(a, () -> a.showMyDocuments(null), "myDocumentsFragment");
        opens(a, () -> a.showContributionRequests(new ArrayList<>()), "contributionRequestsFragment");
        opens(a, a::showDispatchedCares, "dispatchedCaresFragment");
        opens(a, () -> a.showMessages(new ArrayList<>()), "messagingFragment");
        opens(a, () -> a.showRefundDetails(refund), "refundDetailsFragment");
        opens(a, () -> a.showBeneficiariesDetails(new ArrayList<>(), true, "C100"), "beneficiariesDetailsFragment");
        opens(a, () -> a.showUserProfile(false, false), "userProfileFragment");
        opens(a, a::showActivateHealth, "activateHealthFragment");
        opens(a, a::showCookiePersonalization, "CookiePersonalizationFragment");
        // Contract management opens a form with the given uri, -1 as the previous message and the
        // manage-contract title resource, while the toolbar shows the generic form title.
        Bundle form = opens(a, () -> a.openContractManagement("ICE1"), "formTestFragment").getArguments();
        assertEquals("ICE1", form.getString("jsonUri"));
        assertEquals(-1L, form.getLong("identifiantMessagePrecedent"));
        assertEquals(R.string.manage_contract_form_title, form.getInt("resIdFormTitle"));
        assertEquals(a.getString(R.string.form_title), a.titleView.getText().toString());
        opens(a, () -> a.showDispatchedCaresDetails(new ArrayList<>(Arrays.asList(refund)), 0), "dispatchedCaresDetailsFragment");
        // The details title is built from the category label of the refund at the given index.
        assertEquals(a.getString(R.string.dispatched_cares_details_title, "Dentaire"), a.titleView.getText().toString());
    }
}
