/*
 * Holds the signed-in member's state in one eagerly created, process-wide instance: identity and
 * token, authorization flags, beneficiaries and their contracts, refunds, care-network search
 * state, favorites and reference tables. Beneficiaries and contracts enter through
 * loadBeneficiaries, which fills beneficiariesById and links each contract to the beneficiaries it
 * lists. Many lookups then start from the beneficiary chosen with setSelectedBeneficiaryId.
 * Refunds flow from addAllRefunds into allRefunds, and filterRefunds narrows them to
 * filteredRefunds and recounts refundCountByKey, so primaryBeneficiaryId and the selection must be
 * set before filtering. Favorites live in AppPreferences and are copied into favoriteItems
 * whenever they are read or changed, while clearSession and clearCaches empty the shared lists in
 * place, so references handed out earlier become empty rather than stale.
 */
package com.selvivan.henner.core.models;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.selvivan.henner.core.models.contract.Contract;
import com.selvivan.henner.core.models.messaging.Attachment;
import com.selvivan.henner.core.models.networkCare.NetworkCare;
import com.selvivan.henner.core.models.packageconsumption.Document;
import com.selvivan.henner.core.models.packageconsumption.DocumentGroup;
import com.selvivan.henner.core.models.packageconsumption.Documents;
import com.selvivan.henner.core.models.packageconsumption.PackageConsumption;
import com.selvivan.henner.core.models.packageconsumption.DocumentSubGroup;
import com.selvivan.henner.core.models.referenceTable.Country;
import com.selvivan.henner.core.models.referenceTable.ReferenceTable;
import com.selvivan.henner.core.models.referenceTable.ResMedNetworkPartnerTypeSpeciality;
import com.selvivan.henner.core.models.refund.DispatchedCares;
import com.selvivan.henner.core.models.refund.Refund;
import com.selvivan.henner.core.models.refund.RefundKey;
import com.selvivan.henner.core.models.resMed.ResMedPartner;
import com.selvivan.henner.core.models.resMed.ResMedResponse;
import com.selvivan.henner.core.models.user.Authorizations;
import com.selvivan.henner.core.models.user.BankAccountDetails;
import com.selvivan.henner.core.models.user.Beneficiary;
import com.selvivan.henner.core.models.user.BeneficiaryType;
import com.selvivan.henner.core.models.user.CountTransmissionMode;
import com.selvivan.henner.core.models.user.CustomerServiceAuthorization;
import com.selvivan.henner.core.models.user.PostalAndMobileDetails;
import com.selvivan.henner.core.models.user.User;
import com.selvivan.henner.core.network.response.BankDetailFieldListResponse;
import com.selvivan.henner.core.network.response.PackageConsumptionResponse;

import app.mobile.core.common.helpers.GenericItemFinder;
import app.navigation.util.AppPreferences;
import app.mobile.core.common.storage.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.LocalDateTime;
import org.joda.time.Years;

import org.apache.commons.lang3.StringUtils;

public final class UserSession {

    /**
     * Created when the class loads; the private constructor keeps it the only instance, and the
     * static reset methods all work on it.
     */
    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * Keyed by beneficiary id. As a LinkedHashMap it iterates in insertion order, which decides
     * which match findBeneficiaryByDisplayName keeps when display names repeat.
     */
    private final Map<String, Beneficiary> beneficiariesById = new LinkedHashMap<>();

    /**
     * Derived from allRefunds by filterRefunds. The same list object is kept and refilled, so a
     * list returned by getFilteredRefunds follows later filtering.
     */
    private final List<Refund> filteredRefunds = new ArrayList<>();

    /**
     * Filled by addAllRefunds only while empty, and emptied by clearCaches.
     */
    private final List<Refund> allRefunds = new ArrayList<>();

    /**
     * Replaced wholesale by setPendingRefunds, and left untouched by both clearCaches and
     * clearSession.
     */
    private List<Refund> pendingRefunds = new ArrayList<>();

    /**
     * Number of filtered refunds per refund key, rebuilt by countRefundsByKey after each
     * filtering.
     */
    private final Map<String, Integer> refundCountByKey = new HashMap<>();

    private final List<DispatchedCares> dispatchedCares = new ArrayList<>();

    /**
     * Read through findRefundExtra and emptied by both clearRefundExtras and clearCaches.
     */
    private final Map<RefundKey, Object> refundExtras = new HashMap<>();

    private final List<NetworkCare> networkCares = new ArrayList<>();

    /**
     * In-memory copy of the favorites held by AppPreferences, reloaded before reads and after
     * changes.
     */
    private final List<Object> favoriteItems = new ArrayList<>();

    private final List<Attachment> attachments = new ArrayList<>();

    private String memberId;

    private String selectedBeneficiaryId;

    private String primaryBeneficiaryId;

    private Authorizations authorizations;

    private List<CustomerServiceAuthorization> customerServiceAuthorizations;

    private String phoneNumber;

    private String email;

    private String address;

    private String selectedContractId;

    private String refundFilterKey;

    private String refundFilterGroup;

    private User user;

    private List<GenericKeyValueItem> membershipLanguages;

    private ReferenceTable referenceTable;

    private List<Country> countries;

    private List<Country> allCountries;

    private ResMedNetworkPartnerTypeSpeciality partnerTypeSpeciality;

    /**
     * Written only through setCommaSeparatedCodes, which joins the selected codes.
     */
    private String commaSeparatedCodes;

    private Country country;

    private String lastSearchText;

    private ResMedResponse resMedResponse;

    /**
     * Both search lists are emptied in place by clearSelections. Their setters clear the old list,
     * then store the caller's list in its place.
     */
    private List<GenericKeyValueItem> searchCategories = new ArrayList<>();

    private List<GenericKeyValueItem> itemList2 = new ArrayList<>();

    private GenericKeyValueItem selectedItem;

    private int pageSize;

    private int pageNumber;

    /**
     * Plain list set by setBeneficiaries and separate from beneficiariesById;
     * buildAdultBeneficiaryItems and findMainBeneficiary iterate this list, not the map.
     */
    private List<Beneficiary> beneficiaries;

    private AppSettings settings;

    private BankDetailFieldListResponse bankDetailFieldList;

    private PackageConsumptionResponse packageConsumptionResponse;

    /**
     * Holds documents grouped per date entry; getMaxDocumentId scans its current value.
     */
    private MutableLiveData<List<Documents>> documentsLiveData = new MutableLiveData<>();

    private String policyNumber;

    private String token;

    private String language;

    private final List<GenericKeyValueItem> formItems = new ArrayList<>();

    private String currentForm;

    private UserSession() {
    }

    /**
     * A later put with the same id replaces the earlier beneficiary, so the map keeps one entry
     * per id.
     */
    private void putBeneficiary(Beneficiary beneficiary) {
        beneficiariesById.put(beneficiary.getId(), beneficiary);
    }

    /**
     * Attaches the contract only to listed beneficiaries already present in the map; beneficiaries
     * with a null id, or not loaded yet, do not receive it.
     */
    private void linkContract(Contract contract) {
        if (contract.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : contract.getBeneficiaries()) {
                if (beneficiary.getId() != null && beneficiariesById.get(beneficiary.getId()) != null) {
                    beneficiariesById.get(beneficiary.getId()).addContract(contract);
                }
            }
        }
    }

    /**
     * Beneficiaries are all stored before any contract is linked, because linkContract attaches
     * only to ids already in the map. The map is not cleared first, so entries from an earlier
     * load remain unless their id is loaded again. For example, beneficiaries 1 and 2 with a
     * contract listing 2 and 3 attach that contract to 2 only.
     */
    public void loadBeneficiaries(List<Beneficiary> beneficiaries, List<Contract> contracts) {
        for (Beneficiary beneficiary : beneficiaries) {
            putBeneficiary(beneficiary);
        }

        for (Contract contract : contracts) {
            linkContract(contract);
        }
    }

    public Beneficiary findBeneficiaryById(String beneficiaryId) {
        return beneficiariesById.get(beneficiaryId);
    }

    /**
     * Starts from the selected beneficiary as the fallback and walks every entry without stopping,
     * so when several display names match, the one inserted last wins. With no match, the selected
     * beneficiary is returned, which may be null.
     */
    public Beneficiary findBeneficiaryByDisplayName(String displayName) {
        Beneficiary selectedBeneficiary = getSelectedBeneficiary();
        for (Map.Entry<String, Beneficiary> entry : beneficiariesById.entrySet()) {
            if (displayName.equals(entry.getValue().getDisplayName(true))) {
                selectedBeneficiary = entry.getValue();
            }
        }
        return selectedBeneficiary;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAuthorizations(Authorizations authorizations) {
        this.authorizations = authorizations;
    }

    public Authorizations getAuthorizations() {
        return authorizations;
    }

    /**
     * Each of these flag checks answers false while no Authorizations object is set, and otherwise
     * defers to the matching flag on it.
     */
    public boolean isAuthorizationR() {
        return authorizations != null && authorizations.isAuthorizationR();
    }

    public boolean isAuthorizationT() {
        return authorizations != null && authorizations.isAuthorizationT();
    }

    public boolean isAuthorizationK() {
        return authorizations != null && authorizations.isAuthorizationK();
    }

    public boolean isAuthorizationM() {
        return authorizations != null && authorizations.isAuthorizationM();
    }

    public boolean isAuthorizationU() {
        return authorizations != null && authorizations.isAuthorizationU();
    }

    public boolean isAuthorizationS() {
        return authorizations != null && authorizations.isAuthorizationS();
    }

    public boolean isAuthorizationCapitalP() {
        return authorizations != null && authorizations.isAuthorizationCapitalP();
    }

    public boolean isAuthorizationD() {
        return authorizations != null && authorizations.isAuthorizationD();
    }

    public boolean isAuthorizationP() {
        return authorizations != null && authorizations.isAuthorizationP();
    }

    public boolean isAuthorizationV() {
        return authorizations != null && authorizations.isAuthorizationV();
    }

    public boolean isAuthorizationX() {
        return authorizations != null && authorizations.isAuthorizationX();
    }

    public void setCustomerServiceAuthorizations(List<CustomerServiceAuthorization> customerServiceAuthorizations) {
        this.customerServiceAuthorizations = customerServiceAuthorizations;
    }

    public List<CustomerServiceAuthorization> getCustomerServiceAuthorizations() {
        return customerServiceAuthorizations;
    }

    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

    public AppSettings getSettings() {
        return settings;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setReferenceTable(ReferenceTable referenceTable) {
        this.referenceTable = referenceTable;
    }

    public void setPartnerTypeSpeciality(ResMedNetworkPartnerTypeSpeciality partnerTypeSpeciality) {
        this.partnerTypeSpeciality = partnerTypeSpeciality;
    }

    /**
     * A null list stores an empty string. Otherwise the codes are joined with commas and no
     * spaces, so "A" and "B" give "A,B", and an empty list also gives an empty string.
     */
    public void setCommaSeparatedCodes(List<String> selectedCodes) {
        this.commaSeparatedCodes = selectedCodes != null ? TextUtils.join(",", selectedCodes) : "";
    }

    public String getCommaSeparatedCodes() {
        return commaSeparatedCodes;
    }

    public void setAllCountries(List<Country> allCountries) {
        this.allCountries = allCountries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public void setCountry(Country countrySelected) {
        this.country = countrySelected;
    }

    public Country getCountry() {
        return country;
    }

    public void setLastSearchText(String city) {
        this.lastSearchText = city;
    }

    public String getLastSearchText() {
        return lastSearchText;
    }

    public void setResMedResponse(ResMedResponse resMedResponse) {
        this.resMedResponse = resMedResponse;
    }

    public ResMedResponse getResMedResponse() {
        return resMedResponse;
    }

    /**
     * Empties both search lists in place and drops the last response, search text and country.
     * commaSeparatedCodes, partnerTypeSpeciality, selectedItem and the paging values stay as they
     * were.
     */
    public void clearSelections() {
        searchCategories.clear();
        itemList2.clear();
        this.resMedResponse = null;
        this.lastSearchText = null;
        this.country = null;
    }

    public ResMedNetworkPartnerTypeSpeciality getPartnerTypeSpeciality() {
        return partnerTypeSpeciality;
    }

    public void setBeneficiaries(List<Beneficiary> beneficiaries) {
        this.beneficiaries = beneficiaries;
    }

    public List<Beneficiary> getBeneficiaries() {
        return beneficiaries;
    }

    public void setBankDetailFieldList(BankDetailFieldListResponse bankDetailFieldList) {
        this.bankDetailFieldList = bankDetailFieldList;
    }

    public BankDetailFieldListResponse getBankDetailFieldList() {
        return bankDetailFieldList;
    }

    public void setPackageConsumptionResponse(PackageConsumptionResponse packageConsumptionResponse) {
        this.packageConsumptionResponse = packageConsumptionResponse;
    }

    public PackageConsumptionResponse getPackageConsumptionResponse() {
        return packageConsumptionResponse;
    }

    /**
     * Checks the five packages in a fixed order (special, long-haul, full option, dental,
     * ophthalmic) and returns the first whose non-null code equals packageCode. Returns null when
     * no response is stored or nothing matches, including when packageCode is null, since
     * equals(null) is false.
     */
    public PackageConsumption findPackageConsumption(String packageCode) {
        if (packageConsumptionResponse != null) {
            PackageConsumption specialPackage = packageConsumptionResponse.getSpecialPackage();
            PackageConsumption longhauledPackage = packageConsumptionResponse.getLonghauledPackage();
            PackageConsumption fullOptionPackage = packageConsumptionResponse.getFullOptionPackage();
            PackageConsumption dentalPackage = packageConsumptionResponse.getDentalPackage();
            PackageConsumption ophthalmicPackage = packageConsumptionResponse.getOphthalmicPackage();

            if (specialPackage != null && specialPackage.getCode() != null && specialPackage.getCode().equals(packageCode)) {
                return specialPackage;
            } else if (longhauledPackage != null && longhauledPackage.getCode() != null &&
                    longhauledPackage.getCode().equals(packageCode)) {
                return longhauledPackage;
            } else if (fullOptionPackage != null && fullOptionPackage.getCode() != null &&
                    fullOptionPackage.getCode().equals(packageCode)) {
                return fullOptionPackage;
            } else if (dentalPackage != null && dentalPackage.getCode() != null &&
                    dentalPackage.getCode().equals(packageCode)) {
                return dentalPackage;
            } else if (ophthalmicPackage != null && ophthalmicPackage.getCode() != null &&
                    ophthalmicPackage.getCode().equals(packageCode)) {
                return ophthalmicPackage;
            }
        }

        return null;
    }

    public MutableLiveData<List<Documents>> getDocumentsLiveData() {
        return documentsLiveData;
    }

    /**
     * Walks the current value at three levels: the documents of each date entry, those of each
     * group, and those of each sub group, skipping null lists and null ids. For example, id 3 at
     * the top level and id 7 in a sub group give 7. Answers -1 when there is no value or no
     * document carries an id.
     */
    public int getMaxDocumentId() {
        int maxDocId = -1;

        if (documentsLiveData != null && documentsLiveData.getValue() != null) {
            for (Documents docForDate : documentsLiveData.getValue()) {
                if (docForDate.getDocuments() != null) {
                    for (Document doc : docForDate.getDocuments()) {
                        if (doc.getId() != null && doc.getId() > maxDocId) {
                            maxDocId = doc.getId();
                        }
                    }
                }

                if (docForDate.getDocumentGroups() != null) {
                    for (DocumentGroup docGroup : docForDate.getDocumentGroups()) {
                        if (docGroup.getDocuments() != null) {
                            for (Document doc : docGroup.getDocuments()) {
                                if (doc.getId() != null && doc.getId() > maxDocId) {
                                    maxDocId = doc.getId();
                                }
                            }
                        }

                        if (docGroup.getSubGroups() != null) {
                            for (DocumentSubGroup subdocGroup : docGroup.getSubGroups()) {
                                if (subdocGroup.getDocuments() != null) {
                                    for (Document doc : subdocGroup.getDocuments()) {
                                        if (doc.getId() != null && doc.getId() > maxDocId) {
                                            maxDocId = doc.getId();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return maxDocId;
    }

    /**
     * Resolved through the map on each call, so it stays null until the selected id has been
     * loaded with loadBeneficiaries.
     */
    public Beneficiary getSelectedBeneficiary() {
        return beneficiariesById.get(selectedBeneficiaryId);
    }

    public String getSelectedBeneficiaryId() {
        return selectedBeneficiaryId;
    }

    public void setSelectedBeneficiaryId(String selectedBeneficiaryId) {
        this.selectedBeneficiaryId = selectedBeneficiaryId;
    }

    public String getSelectedContractId() {
        return selectedContractId;
    }

    public void setSelectedContractId(String selectedContractId) {
        this.selectedContractId = selectedContractId;
    }

    public String getPrimaryBeneficiaryId() {
        return primaryBeneficiaryId;
    }

    public void setPrimaryBeneficiaryId(String primaryBeneficiaryId) {
        this.primaryBeneficiaryId = primaryBeneficiaryId;
    }

    /**
     * Looks only at the beneficiaries listed on the selected beneficiary's first contract, and
     * answers true as soon as one has a non-null access code.
     */
    public boolean hasBeneficiaryWithAccessCode() {
        if (getSelectedBeneficiary() != null && getSelectedBeneficiary().getContracts() != null &&
                getSelectedBeneficiary().getContracts().size() > 0 &&
                getSelectedBeneficiary().getContracts().get(0) != null &&
                getSelectedBeneficiary().getContracts().get(0).getBeneficiaries() != null &&
                getSelectedBeneficiary().getContracts().get(0).getBeneficiaries().size() > 0) {
            for (Beneficiary beneficiary : getSelectedBeneficiary().getContracts().get(0).getBeneficiaries()) {
                if (beneficiary.getAccessCode() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Only checks that a token is stored; clearSession sets it back to null, which makes this
     * false.
     */
    public boolean hasValidSession() {
        return token != null;
    }

    public String getCompanyName() {
        return user != null ? user.getCompanyName() : null;
    }

    public String getCollegeLabel() {
        return user != null ? user.getCollegeLabel() : null;
    }

    public String getPolicyLabel() {
        return user != null ? user.getPolicyLabel() : null;
    }

    public String getContractType() {
        return user != null ? user.getContractType() : null;
    }

    /**
     * The language code ("fr", "en"), the device's when none was set.
     */
    public String getLanguage() {
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Same value as getLanguage, including the fallback to the device language.
     */
    public String getLanguageCode() {
        return getLanguage();
    }

    public List<GenericKeyValueItem> getFormItems() {
        return formItems;
    }

    public void setCurrentForm(String currentForm) {
        this.currentForm = currentForm;
    }

    /**
     * Forgets the searched city only; the country (which the partner list shows) and the search
     * categories stay.
     */
    public void resetLocation() {
        this.lastSearchText = null;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Changes only the currently selected beneficiary and does nothing when none is selected. The
     * put stores the same object back under its own id, so the map keeps that entry.
     */
    public void updateBeneficiaryDetails(BankAccountDetails bankAccountDetails, PostalAndMobileDetails alternateDeliveryAddress, CountTransmissionMode countTransmissionMode) {
        Beneficiary beneficiary = beneficiariesById.get(selectedBeneficiaryId);
        if (beneficiary != null) {
            beneficiary.setBankAccountDetails(bankAccountDetails);
            beneficiary.setPostalAndMobileDetails(alternateDeliveryAddress);
            beneficiary.setCountTransmissionMode(countTransmissionMode);

            beneficiariesById.put(beneficiary.getId(), beneficiary);
        }
    }

    public String getRefundFilterKey() {
        return refundFilterKey;
    }

    public String getRefundFilterGroup() {
        return refundFilterGroup;
    }

    public void setRefundFilter(String key, String group) {
        refundFilterKey = key;
        refundFilterGroup = group;
    }

    public List<GenericKeyValueItem> getMembershipLanguages() {
        // Only logs; null is still handed to the caller. getReferenceTable and getCountries behave
        // the same way.
        if (membershipLanguages == null) {
            Log.e(UserSession.class.getSimpleName(), "Empty membership certificate languages table!");
        }

        return membershipLanguages;
    }

    public void setMembershipLanguages(List<GenericKeyValueItem> membershipLanguages) {
        this.membershipLanguages = membershipLanguages;
    }

    public ReferenceTable getReferenceTable() {
        if (referenceTable == null) {
            Log.e(UserSession.class.getSimpleName(), "Empty reference table!");
        }

        return referenceTable;
    }

    public List<NetworkCare> getNetworkCares() {
        return networkCares;
    }

    public List<GenericKeyValueItem> getSearchCategories() {
        return searchCategories;
    }

    /**
     * The old list is emptied before being replaced. Any caller still holding the list from
     * getSearchCategories will see it empty. The new list is stored as given, not copied.
     */
    public void setSearchCategories(List<GenericKeyValueItem> itemList) {
        searchCategories.clear();
        this.searchCategories = itemList;
    }

    public List<GenericKeyValueItem> getItemList2() {
        return itemList2;
    }

    /**
     * As with setSearchCategories, the previous list object is cleared before the new one takes its
     * place.
     */
    public void setItemList2(List<GenericKeyValueItem> itemList) {
        itemList2.clear();
        this.itemList2 = itemList;
    }

    public void setSelectedItem(GenericKeyValueItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Both lookups hand GenericItemFinder a fresh copy of countries: findCountry calls findByName
     * with the tag, and lookupCountry calls findByCode, searching an empty list when no countries
     * are set.
     */
    public GenericKeyValueItem findCountry(String tag) {
        return GenericItemFinder.findByName(new ArrayList<>(countries), tag);
    }

    public GenericKeyValueItem lookupCountry(String code) {
        return GenericItemFinder.findByCode(countries != null ? new ArrayList<Country>(countries) : new ArrayList<Country>(), code);
    }

    public List<Country> getCountries() {
        if (countries == null) {
            Log.e(UserSession.class.getSimpleName(), "Empty country reference table!");
        }

        return countries;
    }

    public List<Country> getAllCountries() { return allCountries; }

    public void setPendingRefunds(List<Refund> pendingRefunds) {
        this.pendingRefunds = pendingRefunds;
    }

    public List<Refund> getPendingRefunds() {
        return pendingRefunds;
    }

    /**
     * Rebuilds filteredRefunds from allRefunds for the selected beneficiary, then recounts per
     * key. The primary check compares primaryBeneficiaryId with the id of the selected beneficiary
     * taken from the map, so both ids and that map entry must be in place first. For example, with
     * refunds for beneficiaries 1, 2 and 2 and a selected beneficiary 2 that is not primary, two
     * refunds remain.
     */
    public void filterRefunds() {
        if (!filteredRefunds.isEmpty()) {
            filteredRefunds.clear();
        }

        // The primary beneficiary sees every refund, the others only their own
        if (primaryBeneficiaryId.equals(beneficiariesById.get(selectedBeneficiaryId).getId())) {
            filteredRefunds.addAll(allRefunds);
        } else {
            for (Refund refund : allRefunds) {
                if (selectedBeneficiaryId.equals(refund.getBeneficiaryId())) {
                    filteredRefunds.add(refund);
                }
            }
        }

        // Counting right after filtering keeps refundCountByKey in step with filteredRefunds.
        countRefundsByKey();
    }

    /**
     * Counts filtered refunds per key. For example, keys A, B, A give A to 2 and B to 1. The
     * counts of an earlier filtering are dropped first.
     */
    private void countRefundsByKey() {
        refundCountByKey.clear();
        for (Refund refund : filteredRefunds) {
            String key = refund.getKey();
            if (refundCountByKey.get(key) == null) {
                refundCountByKey.put(key, 1);
            } else {
                refundCountByKey.put(key, refundCountByKey.get(key) + 1);
            }
        }
    }

    public Map<String, Integer> getRefundCountByKey() {
        return refundCountByKey;
    }

    public List<Refund> getFilteredRefunds() {
        return filteredRefunds;
    }

    /**
     * Refunds are taken only while allRefunds is empty, so later calls add nothing until
     * clearCaches empties it. Filtering still runs on each call once primaryBeneficiaryId is
     * non-blank.
     */
    public void addAllRefunds(List<Refund> refunds) {
        if (allRefunds.isEmpty()) {
            allRefunds.addAll(refunds);
        }

        if (StringUtils.isNotBlank(primaryBeneficiaryId)) {
            filterRefunds();
        }
    }

    public List<DispatchedCares> getDispatchedCares() {
        return dispatchedCares;
    }

    public Object findRefundExtra(RefundKey key) {
        return refundExtras.get(key);
    }

    public void clearRefundExtras() {
        refundExtras.clear();
    }

    public Map<RefundKey, Object> getRefundExtras() {
        return refundExtras;
    }

    /**
     * Appends without removing duplicates; clearNetworkCares empties the same list in place.
     */
    public void addNetworkCares(List<NetworkCare> cares) {
        networkCares.addAll(cares);
    }

    public void clearNetworkCares() {
        networkCares.clear();
    }

    /**
     * The write goes to AppPreferences and the in-memory list is reloaded right after, so
     * favoriteItems reflects what is stored.
     */
    public void addFavorite(Object favorite) {
        AppPreferences.addFavorite(favorite);
        refreshFavoriteItems();
    }

    /**
     * Searches a copy of the in-memory list as of its last reload. Items match by id, and only two
     * NetworkCare objects or two ResMedPartner objects can match; any other type never does. Only
     * on a match is the preference store updated and the list reloaded.
     */
    public void removeFavorite(Object item) {
        List<Object> copyFavoriteItems = new ArrayList<>(favoriteItems);

        boolean contains = false;
        for (Object favoriteItem : copyFavoriteItems) {
            if (item instanceof NetworkCare && favoriteItem instanceof NetworkCare) {
                if (((NetworkCare) favoriteItem).getId().equals(((NetworkCare) item).getId())) {
                    contains = true;
                    break;
                }
            }
            else if (item instanceof ResMedPartner && favoriteItem instanceof ResMedPartner) {
                if (((ResMedPartner) favoriteItem).getId().equals(((ResMedPartner) item).getId())) {
                    contains = true;
                    break;
                }
            }
        }

        if (contains) {
            AppPreferences.removeFavorite(item);
            refreshFavoriteItems();
        }
    }

    /**
     * Reloads from preferences on each call and returns the same list object every time.
     */
    public List<Object> getFavoriteItems() {
        refreshFavoriteItems();
        return favoriteItems;
    }

    /**
     * Reloads first, then matches by id within the same type, NetworkCare or ResMedPartner; any
     * other object answers false.
     */
    public boolean containsFavorite(Object object) {
        refreshFavoriteItems();

        for (Object obj : favoriteItems) {
            if (object instanceof ResMedPartner && obj instanceof ResMedPartner) {
                if (((ResMedPartner) obj).getId().equals(((ResMedPartner) object).getId())) {
                    return true;
                }
            } else if (object instanceof NetworkCare && obj instanceof NetworkCare) {
                if (((NetworkCare) obj).getId().equals(((NetworkCare) object).getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * When preferences return null, the previous in-memory items are kept rather than cleared.
     */
    private void refreshFavoriteItems() {
        List<Object> items = AppPreferences.getFavorites();
        if (items != null) {
            favoriteItems.clear();
            favoriteItems.addAll(items);
        }
    }

    /**
     * Builds dropdown items for the beneficiaries aged 18 or more
     *
     * @return Adult beneficiary dropdown items
     */
    public List<GenericKeyValueItem> buildAdultBeneficiaryItems() {
        List<GenericKeyValueItem> adultBeneficiaryItems = new ArrayList<>();

        for (Beneficiary beneficiary : beneficiaries) {
            // Age counts full years up to now, so someone 17 years and 11 months old gives 17 and
            // is left out.
            int age = Years.yearsBetween(beneficiary.getBirthDate(), LocalDateTime.now()).getYears();

            if (age >= 18) {
                GenericKeyValueItem item = new GenericKeyValueItem();
                item.setKey(beneficiary.getId());
                item.setValue(beneficiary.getFirstName() + " " + beneficiary.getLastName());

                adultBeneficiaryItems.add(item);
            }
        }

        // Fall back to a single empty item when no adult beneficiary was found
        if (adultBeneficiaryItems.size() == 0) {
            GenericKeyValueItem item = new GenericKeyValueItem();
            item.setKey("");
            item.setValue("");

            adultBeneficiaryItems.add(item);
        }

        return adultBeneficiaryItems;
    }

    /**
     * True when a beneficiary on the selected beneficiary's first contract was born strictly after
     * the date 28 years ago and strictly before the date 18 years ago. For example, a birth 20
     * years ago qualifies, and a birth 30 years ago does not. Beneficiaries without a birth date
     * are skipped, and false is returned when there is no such list.
     */
    public boolean hasYoungAdultBeneficiary() {
        LocalDateTime minimumBirthdate28 = LocalDateTime.now().minusYears(28);
        LocalDateTime minimumBirthdate18 = LocalDateTime.now().minusYears(18);

        List<Beneficiary> contractBeneficiaries = this.getFirstContractBeneficiaries();
        if (contractBeneficiaries != null) {
            for (Beneficiary beneficiary : contractBeneficiaries) {
                if (beneficiary.getBirthDate() != null && beneficiary.getBirthDate().isAfter(minimumBirthdate28) &&
                        beneficiary.getBirthDate().isBefore(minimumBirthdate18)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first contract's own beneficiary list rather than a copy, or null when nothing
     * is selected or the selection has no contracts.
     */
    private List<Beneficiary> getFirstContractBeneficiaries() {
        List<Beneficiary> beneficiariesWithAccessCodes = null;
        if (getSelectedBeneficiary() != null && getSelectedBeneficiary().getContracts() != null &&
                getSelectedBeneficiary().getContracts().size() > 0) {
            beneficiariesWithAccessCodes = getSelectedBeneficiary().getContracts().get(0).getBeneficiaries();
        }

        return beneficiariesWithAccessCodes;
    }

    /**
     * Returns the first filled code among the selected beneficiary's contracts
     */
    public String findValidContractCode() {
        // Contracts are tried in list order. A contract without details is passed over, and a
        // blank code counts as not filled.
        for (Contract contract : getSelectedBeneficiary().getContracts()) {
            String orderCode = null;
            if (contract.getDetails() != null) {
                orderCode = contract.getDetails().getInfo().getCode();
            }

            if (StringUtils.isNotBlank(orderCode)) {
                return orderCode;
            }
        }

        return null;
    }

    /**
     * Joins the names of the selected beneficiary's contracts with commas
     */
    public StringBuilder buildContractNames() {
        // For example, contract names "A", "" and "B" give "A,B". When no beneficiary is selected,
        // the builder comes back empty.
        StringBuilder builder = new StringBuilder();
        if (getSelectedBeneficiary()!= null) {
            for (Contract contract : getSelectedBeneficiary().getContracts()) {
                // Skip any unnamed contracts
                String contractName = contract.getName();
                if (contractName.isEmpty()) {
                    continue;
                }

                // Build string without trailling/leading comma
                if (builder.toString().isEmpty()) {
                    builder.append(contractName);
                } else {
                    builder.append(",")
                            .append(contractName);
                }
            }
        }

        return builder;
    }

    /**
     * Looks only at the first contract of the selected beneficiary; false when nothing is
     * selected.
     */
    public boolean isFirstContractActive() {
        return getSelectedBeneficiary() != null &&
                getSelectedBeneficiary().getContracts().get(0).isActive();
    }

    /**
     * Returns the first beneficiary of type AF in the order of the beneficiaries list, or null
     * when none has that type.
     */
    public Beneficiary findMainBeneficiary() {
        for(Beneficiary beneficiary: beneficiaries){
            if (beneficiary.getType() == BeneficiaryType.AF){
                return beneficiary;
            }
        }

        return null;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Resets identity, token, selection and authorization fields and empties beneficiariesById,
     * then empties the shared lists through clearCaches. Among the fields left as they are:
     * phoneNumber, policyNumber, language, the beneficiaries list, pendingRefunds, and the
     * reference and search data.
     */
    public static void clearSession() {
        instance.memberId = null;
        instance.selectedBeneficiaryId = null;
        instance.primaryBeneficiaryId = null;
        instance.authorizations = null;
        instance.customerServiceAuthorizations = null;
        instance.email = null;
        instance.address = null;
        instance.selectedContractId = null;
        instance.user = null;
        instance.token = null;
        instance.beneficiariesById.clear();

        clearCaches();
    }

    /**
     * Also empties refundCountByKey. Favorites
     * stored in preferences are untouched; only the in-memory copy is cleared.
     */
    public static void clearCaches() {
        instance.attachments.clear();
        instance.filteredRefunds.clear();
        // Emptying allRefunds lets the next addAllRefunds call store a fresh set.
        instance.allRefunds.clear();
        instance.refundCountByKey.clear();
        instance.dispatchedCares.clear();
        instance.refundExtras.clear();
        instance.networkCares.clear();
        instance.favoriteItems.clear();
        instance.refundFilterKey = null;
        instance.refundFilterGroup = null;
    }

    /**
     * Counts map entries, so an id loaded twice counts once.
     */
    public int countBeneficiaries() {
        return beneficiariesById.size();
    }

    /**
     * Returns the live map rather than a copy; changes made through it affect every lookup in this
     * class.
     */
    public Map<String, Beneficiary> getBeneficiaryMap() {
        return beneficiariesById;
    }

}
