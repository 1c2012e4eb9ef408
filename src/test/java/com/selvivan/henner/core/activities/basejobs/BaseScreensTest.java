/*
 * Checks MainActivity's show and route methods: each call must push a fragment of the expected
 * class onto the back stack, under a tag equal to the back-stack entry name, with the expected
 * arguments and toolbar title. The helper on() runs all three checks against the top entry after
 * executing pending transactions and returns the arguments for further assertions. The route test
 * changes stored acceptance flags in AppPreferences between calls to show how one entry point
 * picks different screens.
 */
package com.selvivan.henner.core.activities.basejobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.henner.xn.R;
import com.selvivan.henner.core.models.GenericKeyValueItem;
import com.selvivan.henner.core.models.health.Allergy;
import com.selvivan.henner.core.models.health.Treatment;
import com.selvivan.henner.core.models.health.Vaccine;
import com.selvivan.henner.core.models.networkCare.NetworkCare;
import com.selvivan.henner.xn.activities.MainActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.navigation.TabTitleResources;
import app.navigation.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * The activity, its fragment manager and the toolbar title view are fetched once per test
     * instance and shared by every assertion.
     */
    private final MainActivity main = Signed.main(null).get();
    private final FragmentManager fm = main.getSupportFragmentManager();
    private final TextView title = main.findViewById(R.id.toolbar_title);

    /** The screen on top: class (simple name), tag = back-stack name, title if given; returns its arguments. */
    private Bundle on(String type, String tag, int... titleText) {
        // Show methods commit asynchronously; executing pending transactions makes the new entry
        // visible to the lookups below.
        fm.executePendingTransactions();
        // Only the top entry is compared, so the tag must also be the name given to the back
        // stack.
        assertEquals(tag, fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
        assertEquals(type, fm.findFragmentByTag(tag).getClass().getSimpleName());
        // titleText is optional; with no id the title is left unchecked, and with several each
        // must match the same title.
        for (int text : titleText) {
            assertEquals(main.getString(text), title.getText().toString());
        }
        return fm.findFragmentByTag(tag).getArguments();
    }

    @Test
    public void eachScreenOpensUnderItsTagWithItsArgumentsAndTitle() {
        main.showAddAllergy(new Allergy());
        assertNotNull(on("AddAllergyFragment", "addAllergyFragment").getParcelable("allergyObject"));
        main.showAddTreatment(new Treatment());
        assertNotNull(on("AddTreatmentFragment", "addTreatmentFragment").getParcelable("treatmentObject"));
        main.showAddVaccine(new Vaccine());
        assertNotNull(on("AddVaccineFragment", "addVaccineFragment").getParcelable("vaccineObject"));
        main.showTreatmentPicture("iVBO");
        assertEquals("iVBO", on("TreatmentPictureFragment", "treatmentShowPictureFragment").getString("encodedTreatmentPicture"));
        // The earlier vaccine screen is still added after the picture screen opens on top of it.
        assertTrue(fm.findFragmentByTag("addVaccineFragment").isAdded());
        main.showAllergyMedication(null);
        // Even with a null category the argument key is present.
        assertTrue(on("AllergyMedicationFragment", "allergyMedicationFragment").containsKey("allergyMedicationCategory"));
        main.showQuizz();
        on("QuizzFragment", "quizzFragment", R.string.quizz_title);
        main.showQuizzDetails("q1");
        assertEquals("q1", on("QuizzDetailsFragment", "quizzDetailsFragment").getString("url"));
        main.showNews();
        on("NewsFragment", "newsFragment", R.string.news_title);
        main.showNewsDetails("n2");
        assertEquals("n2", on("NewsDetailsFragment", "newsDetailsFragment").getString("url"));
        main.showTreatment();
        on("TreatmentFragment", "treatmentFragment", R.string.treatment_title);
        main.showVaccine();
        on("VaccineFragment", "vaccineFragment", R.string.vaccine_title);
        main.showAllergy();
        on("AllergyFragment", "allergyFragment", R.string.allergy_title);
        main.showHealthRecord();
        on("HealthRecordFragment", "healthRecordFragment");
        main.showHealthHub();
        assertTrue(on("HealthHubFragment", "healthHubFragment").getBoolean("healthHubFragmentFirstAccess"));
        main.showHealthProfileEdit(false);
        assertFalse(on("HealthProfileEditFragment", "healthProfileEditFragment").getBoolean("isCreation"));
        // The health CGU screen is shown under the tag the caller passes.
        main.showHealthCgu("healthCGUTag");
        on("HealthCguFragment", "healthCGUTag", R.string.health_cgu_title);
        main.showCgu("c3");
        assertEquals("c3", on("CguFragment", "fragmentCGU").getString("fragmentCGUUrl"));
        main.showGdprCharter("g4");
        assertEquals("g4", on("GdprCharterWebViewFragment", "GDPRCharterWebViewFragment").getString("GDPRCharterWebViewFragment"));
        main.showChangePassword(false, "Secret#1");
        assertEquals("Secret#1", on("ChangePasswordFragment", "changePasswordFragment", R.string.change_password_title).getString("currentPassword"));
        // The change-password title also carries the password icon as its start drawable;
        // getCreatedFromResId tells which resource the drawable was made from.
        assertEquals(TabTitleResources.passwordIcon, shadowOf(title.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        main.showNetworkCareCategories(2);
        assertEquals(2, on("NetworkCareCategoriesFragment", "networkCareCategoriesFragment").getInt("networkCareCategoriesType"));
        Gson gson = new Gson();
        // The network-care screen takes its title from the item's label, Paris here, not from a
        // string resource.
        main.showNetworkCare("networkCareMapFragment", gson.fromJson("{key:'75056',label:'Paris'}", GenericKeyValueItem.class), 1);
        Bundle map = on("NetworkCareMapFragment", "networkCareMapFragment");
        assertEquals(1, map.getInt("networkCareCategoriesType"));
        assertEquals("75056", ((GenericKeyValueItem) map.getParcelable("networkCareCategory")).getKey());
        assertEquals("Paris", title.getText().toString());
        // createFragment only builds the fragment for a tag; nothing is shown or pushed.
        assertEquals("NetworkCareListFragment", main.createFragment("networkCareListFragment").getClass().getSimpleName());
        main.showNetworkCareDetails(gson.fromJson("{id:'N1',name:'Dr Martin'}", NetworkCare.class));
        assertNotNull(on("NetworkCareDetailsFragment", "networkCareDetailsFragment").getParcelable("networkCareDetailsFragment"));
        assertEquals("Dr Martin", title.getText().toString());
        main.showGuaranteeDocument("g.pdf");
        assertEquals("g.pdf", on("GuaranteeDocumentViewerFragment", "GuaranteeDocumentViewerFragment", R.string.guarantee_document_title).getString("fileName"));
        // The entry count is taken after showLanguage(false) so the next call can be compared
        // against it.
        main.showLanguage(false);
        on("LanguageFragment", "languageFragment");
        int entries = fm.getBackStackEntryCount();
        // showLanguage(true) adds no back-stack entry, yet the language screen stays added and the
        // toolbar is hidden.
        main.showLanguage(true);
        fm.executePendingTransactions();
        assertEquals(entries, fm.getBackStackEntryCount());
        assertTrue(fm.findFragmentByTag("languageFragment").isAdded());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        // showHealthBook(true) leaves only its own entry, clearing everything pushed before it.
        main.showHealthBook(true);
        on("HealthBookFragment", "healthBookFragment");
        assertEquals(1, fm.getBackStackEntryCount());
    }

    @Test
    public void healthQuizzAndPreventionRoutesFollowTheStoredAcceptances() {
        // With nothing accepted yet, routing shows the health CGU screen and keeps the action bar
        // shown.
        main.routeToHealthScreen(main);
        fm.executePendingTransactions();
        assertEquals("HealthCguFragment", fm.findFragmentByTag("healthCGUTag").getClass().getSimpleName());
        assertTrue(main.getSupportActionBar().isShowing());
        // commit() writes synchronously, so the next route already reads the new flags.
        AppPreferences.preferences().edit().putBoolean("healthCguAccepted", true).putBoolean("quizzCguAccepted", false).commit();
        // With the CGU accepted but no beneficiary ids stored, routing opens profile editing in
        // creation mode.
        main.routeToHealthScreen(main);
        assertTrue(on("HealthProfileEditFragment", "healthProfileEditFragment").getBoolean("isCreation"));
        // Once a beneficiary id is stored, the same route opens the health book.
        AppPreferences.preferences().edit().putStringSet("beneficiaryIds", Collections.singleton("B1")).commit();
        main.routeToHealthScreen(main);
        on("HealthBookFragment", "healthBookFragment");
        // The quiz CGU was stored as not accepted, so the quiz route shows it first; once
        // accepted, the route opens the quiz itself.
        main.routeQuizzFromContext(main);
        on("QuizzCguFragment", "quizzCGUFragment", R.string.quizz_title);
        AppPreferences.preferences().edit().putBoolean("quizzCguAccepted", true).commit();
        main.routeQuizzFromContext(main);
        on("QuizzFragment", "quizzFragment");
        // Prevention opens its screen directly, with its own title.
        main.openPreventionFromContext(main);
        on("PreventionSpaceFragment", "PreventionSpaceFragment", R.string.prevention_space_title);
    }
}
