/*
 * Unit-tests the UserSession singleton: linking contracts to beneficiaries, refund filtering and
 * counts, favorites, age-based beneficiary lists, package lookup, the highest document id, and the
 * two levels of clearing. Test data is written as single-quoted JSON and parsed with Gson. Because
 * the singleton is shared across the process, it is reset both before and after every test.
 */
package com.selvivan.henner.core.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvivan.henner.core.models.contract.Contract;
import com.selvivan.henner.core.models.networkCare.NetworkCare;
import com.selvivan.henner.core.models.packageconsumption.Documents;
import com.selvivan.henner.core.models.refund.Refund;
import com.selvivan.henner.core.models.resMed.ResMedPartner;
import com.selvivan.henner.core.models.user.Beneficiary;
import com.selvivan.henner.core.network.response.PackageConsumptionResponse;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private final UserSession session = UserSession.getInstance();

    private static <T> T json(String text, Type type) {
        // Single quotes become double quotes so that data fits in Java strings without escaping;
        // an apostrophe inside a value would be changed too.
        return new Gson().fromJson(text.replace('\'', '"'), type);
    }

    private static <T> List<T> list(Class<T> type, String text) {
        // getParameterized builds List of the given class at run time, so Gson creates elements of
        // that class.
        return json("[" + text + "]", TypeToken.getParameterized(List.class, type).getType());
    }

    private static String born(int years, int days) {
        // The id is Y followed by the years and the day offset, so born(18, 0) gives Y180. A
        // positive offset makes the person younger, so born(18, 1) is one day short of 18.
        return "{'id':'Y" + years + days + "','birthDate':'" + LocalDate.now().minusYears(years).plusDays(days) + "'}";
    }

    /** B1 and B2 loaded; C1 lists B1, B2 and the never-loaded B9; C2 lists B1. */
    private void load() {
        // C1 has a blank code and lists B9, which is never loaded, so the tests can check that
        // blank codes are skipped and unknown ids are dropped.
        session.loadBeneficiaries(list(Beneficiary.class, "{'id':'B1'},{'id':'B2'}"),
                list(Contract.class, "{'contractId':'C1','name':'A','details':{'info':{'code':' '}},'beneficiaries':[{'id':'B1'},{'id':'B2'},{'id':'B9'}]},"
                        + "{'contractId':'C2','name':'B','details':{'info':{'code':'PRC'}},'beneficiaries':[{'id':'B1'}]}"));
        session.setPrimaryBeneficiaryId("B1");
        session.setSelectedBeneficiaryId("B1");
    }

    @Before
    @After
    public void reset() {
        UserSession.clearSession();
        session.setPolicyNumber(null);
        session.setPhoneNumber(null);
        session.setBeneficiaries(null);
        session.setPendingRefunds(new ArrayList<>());
        session.setPackageConsumptionResponse(null);
        // setValue is allowed here because Robolectric runs the test on the main thread.
        session.getDocumentsLiveData().setValue(null);
    }

    @Test
    public void contractsLinkOnlyToLoadedBeneficiariesAndGiveTheFirstFilledCodeAndNames() {
        load();
        assertEquals(2, session.countBeneficiaries());
        // B9 is dropped: only loaded beneficiaries are counted and can be found.
        assertNull(session.findBeneficiaryById("B9"));
        assertEquals(2, session.findBeneficiaryById("B1").getContracts().size());
        assertEquals("C1", session.findBeneficiaryById("B2").getContracts().get(0).getContractId());
        assertEquals(1, session.findBeneficiaryById("B2").getContracts().size());
        // B1 holds C1 with a blank code and C2 with PRC, so the first filled code is PRC. B2 holds
        // only C1, so it gets null. Names are joined with commas, and the result is empty when
        // nothing is selected.
        assertEquals("PRC", session.findValidContractCode());
        assertEquals("A,B", session.buildContractNames().toString());
        session.setSelectedBeneficiaryId("B2");
        assertNull(session.findValidContractCode());
        assertEquals("A", session.buildContractNames().toString());
        session.setSelectedBeneficiaryId(null);
        assertEquals("", session.buildContractNames().toString());
    }

    @Test
    public void thePrimarySeesEveryRefundOthersTheirOwnAndCountsAreNotCarriedOver() {
        load();
        session.setSelectedBeneficiaryId("B2");
        session.addAllRefunds(list(Refund.class, "{'beneficiaryId':'B1','key':'K1'},{'beneficiaryId':'B2','key':'K1'},{'beneficiaryId':'B2','key':'K2'},{'beneficiaryId':'B2','key':'K1'}"));
        // B2 is not the primary, so it sees only its own three refunds, and its key K1 is counted
        // twice.
        assertEquals(3, session.getFilteredRefunds().size());
        assertEquals(Integer.valueOf(2), session.getRefundCountByKey().get("K1"));
        session.setSelectedBeneficiaryId("B1");
        session.addAllRefunds(list(Refund.class, "{'beneficiaryId':'B1','key':'K3'}"));
        assertEquals(4, session.getFilteredRefunds().size());
        assertEquals(Integer.valueOf(3), session.getRefundCountByKey().get("K1"));
        assertEquals(Integer.valueOf(1), session.getRefundCountByKey().get("K2"));
    }

    @Test
    public void favoritesMatchByTypeAndId() {
        // A favorite matches by class and id together. A NetworkCare with the same id matches, a
        // ResMedPartner with id 7 does not, and removing the partner leaves the care in place.
        NetworkCare care = json("{'id':'7','name':'Cabinet'}", NetworkCare.class);
        ResMedPartner partner = json("{'id':'7'}", ResMedPartner.class);
        session.addFavorite(care);
        assertTrue(session.containsFavorite(json("{'id':'7'}", NetworkCare.class)));
        assertFalse(session.containsFavorite(partner));
        session.removeFavorite(partner);
        assertEquals(1, session.getFavoriteItems().size());
        session.removeFavorite(json("{'id':'7'}", NetworkCare.class));
        assertTrue(session.getFavoriteItems().isEmpty());
    }

    @Test
    public void adultsAreEighteenAndYoungAdultsEighteenToTwentySeven() {
        // born(18, 0) turned 18 today and counts as an adult, while born(18, 1) is one day short
        // and is left out.
        session.setBeneficiaries(list(Beneficiary.class, born(18, 0) + "," + born(18, 1)));
        List<GenericKeyValueItem> adults = session.buildAdultBeneficiaryItems();
        assertEquals(1, adults.size());
        assertEquals("Y180", adults.get(0).getKey());
        session.setBeneficiaries(list(Beneficiary.class, born(18, 1)));
        // With no adult present, the list still holds one entry, whose key is empty.
        assertEquals("", session.buildAdultBeneficiaryItems().get(0).getKey());
        // A young adult has turned 18 but not 28: a day past 18 or a day before 28 is true, and a
        // day before 18 or a day past 28 is false.
        for (String[] c : new String[][] {{born(18, -1), "true"}, {born(28, 1), "true"}, {born(18, 1), "false"}, {born(28, -1), "false"}}) {
            UserSession.clearSession();
            // Only B1 is loaded, so the young adult can be found only through the contract's own
            // beneficiary list.
            session.loadBeneficiaries(list(Beneficiary.class, "{'id':'B1'}"), list(Contract.class, "{'beneficiaries':[{'id':'B1'}," + c[0] + "]}"));
            session.setSelectedBeneficiaryId("B1");
            // The birth-date JSON is the assertion message, so a failure names its case.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), session.hasYoungAdultBeneficiary());
        }
    }

    @Test
    public void packagesAreLookedUpInOrder() {
        // Packages are searched in a fixed order: for X the special package wins over the
        // long-haul one, and for D dental wins over ophthalmic. An empty package never matches,
        // and a null or unknown code gives null.
        session.setPackageConsumptionResponse(json("{'specialPackage':{'code':'X'},'longhauledPackage':{'code':'X'},'fullOptionPackage':{},"
                + "'dentalPackage':{'code':'D'},'ophthalmicPackage':{'code':'D'}}", PackageConsumptionResponse.class));
        assertSame(session.getPackageConsumptionResponse().getSpecialPackage(), session.findPackageConsumption("X"));
        assertSame(session.getPackageConsumptionResponse().getDentalPackage(), session.findPackageConsumption("D"));
        assertNull(session.findPackageConsumption(null));
        assertNull(session.findPackageConsumption("Z"));
    }

    @Test
    public void maxDocumentIdLooksThroughThreeLevels() {
        // With no documents loaded, the result is -1.
        assertEquals(-1, session.getMaxDocumentId());
        // Ids sit at the top level, in groups and in subgroups, and entries without an id or
        // documents are skipped, so 9 from a subgroup is the highest.
        session.getDocumentsLiveData().setValue(list(Documents.class, "{'documents':[{'id':3},{}]},"
                + "{'documentGroups':[{'documents':[{'id':7}],'subGroups':[{'documents':[{'id':9}]},{}]},{}]}"));
        assertEquals(9, session.getMaxDocumentId());
    }

    @Test
    public void clearCachesKeepsTheMemberAndClearSessionKeepsTheDeviceData() {
        load();
        session.setToken("t");
        session.setPhoneNumber("0102");
        session.setPolicyNumber("HX1");
        // Filling the list from the map values lets the final check see that clearSession keeps
        // this list of two.
        session.setBeneficiaries(new ArrayList<>(session.getBeneficiaryMap().values()));
        session.setPendingRefunds(list(Refund.class, "{'key':'P'}"));
        session.addAllRefunds(list(Refund.class, "{'beneficiaryId':'B1','key':'K1'}"));
        session.setRefundFilter("K1", "G");
        // clearCaches drops the refund counts and the filter but keeps the selection and the
        // token, so later adds start from nothing.
        UserSession.clearCaches();
        assertTrue(session.getRefundCountByKey().isEmpty());
        assertNull(session.getRefundFilterKey());
        session.addAllRefunds(list(Refund.class, "{'beneficiaryId':'B1','key':'K2'}"));
        assertEquals("K2", session.getFilteredRefunds().get(0).getKey());
        assertEquals("B1", session.getSelectedBeneficiary().getId());
        assertEquals("t", session.getToken());
        // clearSession drops the token, both beneficiary ids and the beneficiary map, but keeps
        // the phone, the policy number, the beneficiary list and the pending refunds.
        UserSession.clearSession();
        assertEquals(Arrays.asList(null, null, null, 0, "0102", "HX1", 2, 1), Arrays.asList(session.getToken(), session.getSelectedBeneficiaryId(),
                session.getPrimaryBeneficiaryId(), session.countBeneficiaries(), session.getPhoneNumber(), session.getPolicyNumber(),
                session.getBeneficiaries().size(), session.getPendingRefunds().size()));
    }
}
