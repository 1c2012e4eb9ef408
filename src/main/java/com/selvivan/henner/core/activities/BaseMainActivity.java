/*
 * Runs the app's main screen: a tabbed ViewPager with a toolbar, a loading overlay, a cookie
 * banner and a fragment container where secondary screens are pushed by tag. onCreate either
 * restarts the process or injects dependencies, settles the selected beneficiary, then opens tab
 * 0, a deep link or beneficiary selection. Most show methods replace the container content under a
 * named back-stack entry and call setActionBarVisible(true), which hides the tabs. handleBackPress
 * reads those entry names to decide how far to pop and when the tabs come back. Loading keys, the
 * UserSession singleton and AppPreferences are the state the methods share.
 */
package com.selvivan.henner.core.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.selvivan.henner.core.models.GenericKeyValueItem;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.contract.Bill;
import com.selvivan.henner.core.models.contract.Contract;
import com.selvivan.henner.core.models.contract.Document;
import com.selvivan.henner.core.models.messaging.Message;
import com.selvivan.henner.core.models.refund.Refund;
import com.selvivan.henner.core.models.user.Beneficiary;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.ApiClient;
import com.selvivan.henner.core.network.NetworkDataReset;
import com.selvivan.henner.core.network.referenceTable.ReferenceTableManager;
import com.selvivan.henner.core.network.request.AffiliateCertificateRequest;
import com.selvivan.henner.core.network.response.BeneficiaryDetailsResponse;
import com.selvivan.henner.core.ui.refund.list.RefundListFragment;
import com.selvivan.henner.core.views.widgets.ContractSelectorDialog;
import com.selvivan.henner.core.views.widgets.CustomFontTextView;
import com.selvivan.henner.core.views.widgets.LanguagePicker;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.processphoenix.ProcessPhoenix;

import app.demands.DemandType;
import app.core.injection.MainComponentFactory;
import app.navigation.LayoutResources;
import app.navigation.MainView;
import app.navigation.NavigationCallbacks;
import app.navigation.ResourceId;
import app.navigation.StringIds;
import app.navigation.TabTitleResources;
import app.navigation.analytics.ActivityTracker;
import app.navigation.analytics.ProfileSynchronizer;
import app.navigation.data.LocalDataStore;
import app.navigation.data.PreferenceStore;
import app.navigation.deeplink.DeepLinkParser;
import app.navigation.deeplink.DeepLinkScreen;
import app.navigation.deeplink.DeepLinkType;
import app.navigation.fragments.messaging.MyDemandsFragment;
import app.navigation.main.adapter.MainPagerAdapter;
import app.navigation.main.listener.LoadingListener;
import app.navigation.news.list.ArticleListFragment;
import app.navigation.ui.AttachmentFragment;
import app.navigation.ui.RefreshableFragment;
import app.navigation.ui.account.AccountTabFragment;
import app.navigation.ui.account.ActivateHealthFragment;
import app.navigation.ui.account.BeneficiariesDetailsFragment;
import app.navigation.ui.account.ContributionRequestsFragment;
import app.navigation.ui.account.FingerprintSettingFragment;
import app.navigation.ui.account.MyDocumentsFragment;
import app.navigation.ui.account.SelectBeneficiaryFragment;
import app.navigation.ui.account.SettingsFragment;
import app.navigation.ui.account.ShortcutAccessesFragment;
import app.navigation.ui.account.UserProfileFragment;
import app.navigation.ui.cookie.CookieConsentManager;
import app.navigation.ui.cookie.CookieConsentPreferences;
import app.navigation.ui.cookie.CookiePersonalizationFragment;
import app.navigation.ui.health.HealthCguFragment;
import app.navigation.ui.info.FaqDetailsFragment;
import app.navigation.ui.info.FaqFragment;
import app.navigation.ui.info.GlossaryDetailsFragment;
import app.navigation.ui.info.GlossaryFragment;
import app.navigation.ui.info.InformationFragment;
import app.navigation.ui.messaging.FormFragment;
import app.navigation.ui.messaging.MessagingAttachmentFragment;
import app.navigation.ui.messaging.MessagingFragment;
import app.navigation.ui.messaging.MyDemandsListFragment;
import app.navigation.ui.refund.DispatchedCaresDetailsFragment;
import app.navigation.ui.refund.DispatchedCaresFragment;
import app.navigation.ui.refund.RefundDetailsFragment;
import app.navigation.ui.tab.DetachableTabFragment;
import app.navigation.util.AppPreferences;
import app.navigation.util.ViewUtils;
import app.navigation.util.tracking.AnalyticsAction;
import app.navigation.util.tracking.AnalyticsCategory;
import app.navigation.util.tracking.AnalyticsScreen;
import app.navigation.util.tracking.AnalyticsTracker;
import app.navigation.utils.FileUtils;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply the pager adapter and the session, contract and redirect callbacks. Everything
 * else is handled here: tab switching, fragment navigation, back handling, deep links, logout, the
 * affiliate certificate flow and cookie consent buttons.
 */
public abstract class BaseMainActivity
        extends BaseNavigationActivity
        implements ViewPager.OnPageChangeListener,
        LoadingListener,
        MainView,
        NavigationCallbacks {
    /**
     * Static, so it keeps its value across activity instances in one process and is false again
     * only in a fresh process. onCreate uses it to tell a normal launch from a restored one.
     */
    private static boolean appStarted = false;
    /**
     * The injected fields are null until the inject call in onCreate's normal branch. On the
     * restart branch they stay null.
     */
    @Inject
    PreferenceStore preferenceStore;
    @Inject
    LocalDataStore localDataStore;

    @Inject
    CookieConsentPreferences cookieConsentPreferences;

    @Inject
    CookieConsentManager cookieConsentManager;

    /**
     * Stays null when the layout has no tabs container, because setupViewPager then assigns
     * nothing. getCurrentFragment and handleBackPress check for that.
     */
    private ViewPager viewPager;

    /**
     * Created once by createPagerAdapter and reused if setupViewPager runs again.
     */
    private MainPagerAdapter pagerAdapter;

    @Inject
    ReferenceTableManager referenceTableManager;

    @Inject
    ActivityTracker analyticsTracker;

    /**
     * Maps each caller's loading key to its latest state. The overlay is visible while at least
     * one value is true; a key put again replaces its old value.
     */
    private final HashMap<String, Boolean> loadingStates = new HashMap<>();
    /**
     * The full-screen loading view toggled by setLoadingState, setLoadingOverlay and
     * clearLoadingStates.
     */
    private FrameLayout loadingOverlay;

    /**
     * An extra toolbar text exposed through getSecondaryTitleView and shown or hidden by
     * setSecondaryTitleVisible.
     */
    private CustomFontTextView secondaryTitleView;

    @Inject
    ProfileSynchronizer profileSynchronizer;


    /**
     * Called from onResume when the session or its token is missing, and when back is pressed on
     * the beneficiary selection screen.
     */
    protected abstract void onSessionInvalid();

    /**
     * Abstract callback for a loaded contract. Nothing in this class calls it.
     */
    public abstract void onContractLoaded(Contract contract);

    /**
     * Called only when pagerAdapter is still null, so one adapter serves the activity's lifetime.
     */
    protected abstract MainPagerAdapter createPagerAdapter();

    /**
     * Empty by default; subclasses override this when they handle redirect URLs.
     */
    public void onRedirectUrl(String url) {}

    public void onContractSelected(final Contract contract) {}

    /**
     * Fails on purpose unless a subclass overrides it, so a flavour without a member pass stops
     * loudly.
     */
    @Override
    public void displayMemberPass() {
        throw new IllegalStateException("displayMemberPass() not implemented");
    }

    /**
     * Pushes the CGU screen under the tag "healthCGUTag", which handleBackPress and
     * handleBackStackEntry look for to pick their back path.
     */
    @Override
    public void showHealthCgu() {
        setActionBarVisible(true);
        super.showHealthCgu("healthCGUTag");
    }

    /**
     * Hands the restart to the application's session controller. This activity does no cleanup of
     * its own here.
     */
    @Override
    public void restartApp() {
        ((HennerApplication) getApplication()).getSessionController().restart();
    }

    /**
     * Clears the cached membership languages, the session caches and both local stores. It then
     * relaunches this activity with the same intent plus a flag, which the new instance's onCreate
     * reads to reset locale and network data.
     */
    @Override
    public void reloadForLanguageChange() {
        // A null list makes prepareContractSelection fetch the certificate languages again, this
        // time in the new language.
        UserSession.getInstance().setMembershipLanguages(null);
        UserSession.clearCaches();
        preferenceStore.reset();
        localDataStore.clear();
        // finish runs before the relaunch, so the old instance closes while the new one starts
        // from the updated intent.
        finish();
        getIntent().putExtra("reloadDataToCurrentLanguage", true);
        startActivity(getIntent());
    }

    /**
     * The overlay animates only when the combined state flips. Example: put("a", true) shows it,
     * put("b", true) changes nothing, put("a", false) keeps it because b is still true, and
     * put("b", false) hides it.
     */
    @Override
    public void setLoadingState(final String key, final boolean isLoading) {
        Log.d("example.main", key + " isLoading: " + isLoading);

        // Snapshot taken before the put, so a transition can be detected by comparing it with the
        // state after.
        final boolean wereLoading = this.loadingStates.containsValue(true);
        this.loadingStates.put(key, isLoading);

        final boolean areLoading = this.loadingStates.containsValue(true);

        // Same-state updates fall through both branches, so repeated calls for a key never restart
        // the animation.
        if (!wereLoading && areLoading) {
            ViewUtils.animateVisibility(this.loadingOverlay, true);
        } else if (wereLoading && !areLoading) {
            ViewUtils.animateVisibility(this.loadingOverlay, false);
        }
    }

    /**
     * Shows or hides the overlay directly without touching loadingStates, so a later
     * setLoadingState transition can override it.
     */
    @Override
    public void setLoadingOverlay(final boolean visible) {
        ViewUtils.animateVisibility(this.loadingOverlay, visible);
    }

    /**
     * Views are looked up before super.onCreate so the toolbar fields are set even on the restart
     * branch.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Fade animations replace the default transition when this screen opens.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(LayoutResources.activityMain);


        setupToolbar(ResourceId.toolbar);

        titleView = findViewById(ResourceId.toolbarTitle);
        // The label and the title point at the same view, so text set through either one shows in
        // the same place.
        toolbarLabel = titleView;
        toolbarSubtitle = findViewById(ResourceId.toolbarSubtitle);
        this.secondaryTitleView = findViewById(ResourceId.toolbarSecondaryTitle);
        infoView = findViewById(ResourceId.toolbarInfoText);
        this.loadingOverlay = findViewById(ResourceId.loadingOverlay);
        toolbar = findViewById(ResourceId.toolbar);

        // A tap on the title acts as a back press. setActionBarVisible(true) later rebinds the
        // title to an equivalent handler.
        titleView.setOnClickListener(this::onTitleClick);
        actionView = findViewById(ResourceId.toolbarActionText);

        // The cookie banner container. Each banner button hides it after acting.
        frlOverlayCookie = findViewById(ResourceId.cookieBanner);

        // A saved state while appStarted is still false means the process was recreated straight
        // onto this screen with no session set up. The app is restarted instead, and nothing below
        // this branch runs: no injection.
        if (!appStarted && savedInstanceState != null) {
            Log.w("example.main", "App has been killed and restarted on MainActivity. " +
                    "Restart Application to prevent invalid states");
            ProcessPhoenix.triggerRebirth(this);
            // process-phoenix 2.1 no longer ends the process in triggerRebirth: close cleanly.
            super.onCreate(null);
            finish();
        } else {
            appStarted = true;
            super.onCreate(savedInstanceState);

            // Injected fields such as analyticsTracker, cookieConsentPreferences and
            // profileSynchronizer are used in onPause, onResume and the callbacks, so this must
            // run before any of them.
            MainComponentFactory.create(getInjector().getCoreComponent().getValue()).inject(this);

            // The reload flag comes from reloadForLanguageChange. When set, cached data, reference
            // tables, the locale and network state are reset before anything is loaded.
            final Intent intent = this.getIntent();
            if (intent.getBooleanExtra("reloadDataToCurrentLanguage", false)) {
                clearCache();
                this.referenceTableManager.clear();
                updateLocale(null);
                NetworkDataReset.reset();
            }

            // Clears the active user key. Tab changes and navigateToTab set it again to the
            // package name plus the primary beneficiary id.
            AppPreferences.setActiveUserKey(this.getApplicationContext(), null);

            // With exactly one beneficiary the primary one is preselected, so the selection screen
            // is skipped.
            if (UserSession.getInstance().getBeneficiaries().size() == 1) {
                AppPreferences.setSelectedPersonId(UserSession.getInstance().getPrimaryBeneficiaryId());
            }

            final String selectedPersonId = AppPreferences.getSelectedPersonId();
            final Map<String, Beneficiary> beneficiaries = UserSession.getInstance().getBeneficiaryMap();

            // The pager must exist before navigateToTab or a deep link uses it below.
            this.setupViewPager();

            // A stored person id that is not in the session's beneficiary map, such as null on
            // first launch with several beneficiaries, leads to the selection screen instead of
            // the tabs.
            if (beneficiaries.containsKey(selectedPersonId)) {
                UserSession.getInstance().setSelectedBeneficiaryId(selectedPersonId);

                loadBeneficiaryDetails();

                // An intent without data opens the first tab. One with data is routed through
                // handleDeepLink, which may open a tab or a pushed screen.
                if (intent.getData() == null) {
                    this.navigateToTab(0);
                } else {
                    Log.d("example.main", "deepLink : " + intent.getData());
                    this.handleDeepLink(intent.getData());
                }
            } else {
                this.showBeneficiarySelection();
            }

            bindClickListeners();
        }
    }

    /**
     * Handles a new intent delivered to the running activity.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Storing the new intent means later getIntent calls, including the one in
            // reloadForLanguageChange, see this intent. An intent without data is only stored.
            this.setIntent(intent);
            if (intent.getData() != null) {
                this.handleDeepLink(intent.getData());
            }

        }
    }

    /**
     * Reports the activity to the tracker with false before the platform pause runs.
     */
    @Override
    protected void onPause() {
        this.analyticsTracker.trackActivity(this.getClass().getSimpleName(), false);
        super.onPause();
    }

    /**
     * Loading states are dropped first, so keys left true by requests from before the pause cannot
     * keep the overlay stuck.
     */
    @Override
    protected void onResume() {
        this.clearLoadingStates();
        super.onResume();

        // Calls onSessionInvalid when the session singleton or its token is gone. onResume keeps
        // running afterwards.
        if (UserSession.getInstance() == null || UserSession.getInstance().getToken() == null) {
            this.onSessionInvalid();
        }

        // Re-evaluates the cookie banner on each resume, after consent may have changed on another
        // screen.
        this.updateCookieVisibility(cookieConsentPreferences);
    }

    /**
     * Hides the overlay at once with no animation and forgets every key, so the next true key
     * animates it in again.
     */
    private void clearLoadingStates() {
        this.loadingStates.clear();
        this.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Called by the ViewPager on each page change. It refreshes the page's fragment, sets the
     * active user key, broadcasts updates and reports the tab to analytics.
     */
    @Override
    public void onPageSelected(final int position) {
        final Fragment fragment = this.pagerAdapter.getFragments()[position];
        // Detaching then attaching in one transaction rebuilds the fragment's view, so these tab
        // types redraw their data on every selection.
        if (fragment instanceof AccountTabFragment || fragment instanceof DetachableTabFragment) {
            // Recreate the fragment view so it shows fresh data
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(fragment);
            fragmentTransaction.attach(fragment);
            fragmentTransaction.commit();
        }

        // Page 3 carries the health tab icon. For it the active user key is cleared and only
        // fragment number 3 is told to update; other pages key on the primary beneficiary.
        if (position == 3) {
            AppPreferences.setActiveUserKey(this, null);
            final int[] fragmentNumbers = {3};
            final Intent intent = new Intent("fragmentUpdater");
            intent.putExtra("fragmentNo", fragmentNumbers);
            sendBroadcast(intent);
        } else {
            // Example: package "a.b" with primary id "42" gives the key "a.b42".
            AppPreferences.setActiveUserKey(this, getPackageName() + UserSession.getInstance().getPrimaryBeneficiaryId());
            if (position == 2 && AppPreferences.isNetworkCareFirstLaunch()) {
                AppPreferences.setNetworkCareFirstLaunch(false);
            }
        }

        // A fragment may also be refreshed by the detach and attach above; refresh and reload are
        // called on top of that.
        if (fragment instanceof RefreshableFragment) {
            ((RefreshableFragment) fragment).refresh();
        } else if (fragment instanceof RefundListFragment) {
            ((RefundListFragment) fragment).reload();
        }

        // Reports the position mapped to a screen name by trackTabSelection.
        this.trackTabSelection(position);
    }

    /**
     * Sets one icon per tab by position: 0 home, 1 refunds, 2 network care, 3 health, 4 account.
     * Any further tab falls back to the home icon, and a missing tab is skipped.
     */
    protected void setupTabIcons(final TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            int iconRes;

            switch (i) {
                case 0:
                    iconRes = TabTitleResources.homeTab;
                    break;
                case 1:
                    iconRes = TabTitleResources.refundsTab;
                    break;
                case 2:
                    iconRes = TabTitleResources.networkCareTab;
                    break;
                case 3:
                    iconRes = TabTitleResources.healthTab;
                    break;
                case 4:
                    iconRes = TabTitleResources.accountTab;
                    break;
                default:
                    iconRes = TabTitleResources.homeTab;
                    break;
            }

            final TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            if (tabItem != null) {
                tabItem.setIcon(iconRes);
            }
        }
    }


    /**
     * Does nothing when the layout has no tabs container, which leaves viewPager null.
     */
    protected void setupViewPager() {
        final LinearLayout layout = findViewById(ResourceId.tabsContainer);
        if (layout != null) {
            this.viewPager = layout.findViewById(ResourceId.mainViewPager);

            if (pagerAdapter == null) {
                pagerAdapter = createPagerAdapter();
            }

            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.addOnPageChangeListener(this);

            // Keeps every page alive off screen; for example 5 pages give a limit of 4, so no tab
            // fragment is destroyed when the user switches tabs.
            this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount() - 1);

            TabLayout tabLayout = layout.findViewById(ResourceId.mainTabLayout);
            // setupWithViewPager builds the tabs from the adapter, so icons can only be set after
            // it.
            tabLayout.setupWithViewPager(this.viewPager);

            this.setupTabIcons(tabLayout);

            tabLayout.setVisibility(View.VISIBLE);

            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the selected beneficiary's details and then sends analytics profile data according
     * to cookie consent. The beneficiary and session are read once before the call, so the
     * callbacks use them even if the selection changes meanwhile.
     */
    public void loadBeneficiaryDetails() {
        // Get account info
        final UserSession session = UserSession.getInstance();
        final Beneficiary beneficiary = session.getSelectedBeneficiary();
        ApiClient.getInstance(this).getBeneficiaryDetails(new ApiCallback<BeneficiaryDetailsResponse>() {
            @Override
            public void onError(int errorCode, final String message) {
                // On error the profile still gets the user id and, with consent, the profile
                // fields, but with an empty string where onSuccess sends the status flag.
                BaseMainActivity.this.profileSynchronizer.setUserId(beneficiary.getPersonId());
                // Profile data goes out only once cookieConsentManager is initialized and
                // cookieConsentPreferences is enabled. When it is initialized but disabled, the profile
                // is cleared. When it is not yet initialized, nothing beyond the user id is
                // touched.
                if (cookieConsentManager.isInitialized() && cookieConsentPreferences.isEnabled()) {
                    BaseMainActivity.this.profileSynchronizer.updateProfile(beneficiary.getPersonId(), beneficiary.getLastName(), beneficiary.getFirstName(),
                            beneficiary.getGender(), beneficiary.getEmail(), beneficiary.getBirthDate().toDate(),
                            session.getCompanyName(), session.getCollegeLabel(), session.getPolicyNumber(), session.getPolicyLabel(), session.getContractType(), "", session.getLanguage().toString(), session.getSelectedBeneficiary().getAddress().getCountry());
                }
                if (cookieConsentManager.isInitialized() && !cookieConsentPreferences.isEnabled()) {
                    BaseMainActivity.this.profileSynchronizer.clearProfile();
                }
            }

            // A null result skips everything, including the user id.
            @Override
            public void onSuccess(final BeneficiaryDetailsResponse result, final String message) {
                if (result != null) {
                    BaseMainActivity.this.profileSynchronizer.setUserId(beneficiary.getPersonId());
                    if (cookieConsentManager.isInitialized() && cookieConsentPreferences.isEnabled()) {
                        // The status flag is "1" when the returned status code equals "AE" and "0"
                        // for any other code, including a null code.
                        BaseMainActivity.this.profileSynchronizer.updateProfile(beneficiary.getPersonId(), beneficiary.getLastName(), beneficiary.getFirstName(),
                            beneficiary.getGender(), beneficiary.getEmail(), beneficiary.getBirthDate().toDate(),
                            session.getCompanyName(), session.getCollegeLabel(), session.getPolicyNumber(), session.getPolicyLabel(), session.getContractType(), (Objects.equals(result.getStatus().getCode(), "AE")) ? "1" : "0", session.getLanguage().toString(), session.getSelectedBeneficiary().getAddress().getCountry());
                    }
                    if (cookieConsentManager.isInitialized() && !cookieConsentPreferences.isEnabled()) {
                        BaseMainActivity.this.profileSynchronizer.clearProfile();
                    }
                }
            }
        });
    }

    /**
     * Returns to the tab view: it switches page when position is not negative, hides the action
     * bar (showing the tabs), broadcasts an update to all five tab numbers and empties the
     * fragment back stack.
     */
    @Override
    public void navigateToTab(final int position) {
        // A negative position keeps the current page while the rest of the reset still runs.
        if (position >= 0) {
            this.viewPager.setCurrentItem(position);
        }

        this.setActionBarVisible(false);
        this.resetToolbar();

        AppPreferences.setActiveUserKey(this, getPackageName() + UserSession.getInstance().getPrimaryBeneficiaryId());
        final Intent intent = new Intent("fragmentUpdater");
        // Receivers read "fragmentNo" to know which tab fragments should reload.
        intent.putExtra("fragmentNo", new int[]{0, 2, 1, 3, 4});
        sendBroadcast(intent);

        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Pops every entry at once, including the bottom one, so no pushed screen remains over the
        // tabs.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Shows or hides the pager and its tabs together. It is called only through
     * setActionBarVisible, with the opposite of the action bar state.
     */
    private void setTabsVisible(final boolean show) {
        final ViewPager viewPager = findViewById(ResourceId.mainViewPager);
        final TabLayout tabLayout = findViewById(ResourceId.mainTabLayout);

        if (viewPager != null) {
            viewPager.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (tabLayout != null) {
            tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // If fragment is refund, we need to refresh.
        Fragment fragment = this.getCurrentFragment();
        // onResume is called directly to reload the refund list when the tabs change visibility.
        if (fragment instanceof RefundListFragment) {
            fragment.onResume();
        }
    }

    /**
     * Requests the certificate document for a contract id and language key. The overlay turned on
     * by showAffiliateCertificateFlow is turned off on either outcome.
     */
    private void requestAffiliateCertificate(final String contractInput,
                                             final String languageInput) {
        final AffiliateCertificateRequest request = new AffiliateCertificateRequest(
                contractInput,
                languageInput
        );
        ApiClient.getInstance(this).requestAffiliateCertificate(
                request,
                new ApiCallback<Document>() {
                    // On failure the overlay is hidden and nothing else is shown.
                    @Override
                    public void onError(int errorCode, final String message) {
                        BaseMainActivity.this.setLoadingOverlay(false);
                    }

                    @Override
                    public void onSuccess(final Document result, final String message) {
                        AnalyticsTracker.trackEvent(
                                BaseMainActivity.this.getBaseContext(),
                                AnalyticsCategory.AffiliateCertificate.getValue(),
                                AnalyticsAction.Send.getValue(),
                                "Demande Certificat"
                        );

                        BaseMainActivity.this.setLoadingOverlay(false);
                        // Builds an intent for viewing the returned content under its file name,
                        // as produced by FileUtils.
                        final Intent intent = FileUtils.buildViewFileIntent(
                                BaseMainActivity.this,
                                result.getContent(),
                                result.getFileName()
                        );
                        // With no app able to open the document, an error dialog replaces the
                        // crash that startActivity would otherwise cause.
                        try {
                            BaseMainActivity.this.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            BaseMainActivity.this.showErrorDialog(
                                    BaseMainActivity.this.getString(StringIds.noAppToOpenDocument)
                            );
                        }
                    }
                }
        );
    }

    /**
     * Shows the overlay and asks the server to log out. The overlay is hidden on error only; on
     * success it is left up while the session handler takes the logged-out path.
     */
    @Override
    public void logout() {
        this.setLoadingOverlay(true);
        ApiClient.getInstance(this).logout(new ApiCallback<String>() {
            @Override
            public void onError(int errorCode, final String message) {
                // Failure is tracked and its message shown as a toast, but only when
                // AccessController.getContext() returns non-null.
                if (AccessController.getContext() != null) {
                    AnalyticsTracker.trackEvent(
                            BaseMainActivity.this.getApplicationContext(),
                            AnalyticsCategory.Authent.getValue(),
                            AnalyticsAction.ValidateFail.getValue(),
                            "Déconnexion"
                    );
                    Toast.makeText(BaseMainActivity.this, message, Toast.LENGTH_LONG).show();
                    BaseMainActivity.this.setLoadingOverlay(false);
                }
            }

            @Override
            public void onSuccess(final String result, final String message) {
                // The success path is skipped when the application's current activity is a
                // LoggedInState.
                if (AccessController.getContext() != null && !(((HennerApplication) BaseMainActivity.this.getApplication()).getCurrentActivity() instanceof LoggedInState)) {
                    AnalyticsTracker.trackEvent(
                            BaseMainActivity.this.getApplicationContext(),
                            AnalyticsCategory.Authent.getValue(),
                            AnalyticsAction.ValidateSuccess.getValue(),
                            "Déconnexion"
                    );
                    // The arguments are ignored by reloadSelectedBeneficiary, which simply reports
                    // the logout to the session handler.
                    BaseMainActivity.this.reloadSelectedBeneficiary(0,
                            null);
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public CustomFontTextView getSubtitleView() {
        return toolbarSubtitle;
    }

    public CustomFontTextView getSecondaryTitleView() {
        return secondaryTitleView;
    }

    /**
     * Finds the visible tab fragment by position. It returns null without a pager, or when no
     * fragment is registered under the computed tag.
     */
    private Fragment getCurrentFragment() {
        if (this.viewPager == null) {
            return null;
        }

        // Example: pager id 100 on page 1 gives "android:switcher:100:1", the tag the androidx
        // pager adapters give their page fragments.
        final String fragmentTag = "android:switcher:" + ResourceId.mainViewPager +
                ":" + this.viewPager.getCurrentItem();
        return this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * Routes a deep link by its parsed type. An unknown type, a missing provider id or an unknown
     * screen goes to DeepLinkParser.onInvalidLink; types with no case here are ignored.
     */
    private void handleDeepLink(final Uri uri) {
        final DeepLinkType type = DeepLinkParser.getType(uri, this);

        if (type == null) {
            DeepLinkParser.onInvalidLink(this);
            return;
        }

        switch (type) {
            // Only the first path argument is used as the provider id, and it is passed to
            // handleCustomScheme.
            case FIND_PROFESSIONAL: {
                final String[] components = DeepLinkParser.getPathArguments(uri);
                if (components.length > 0) {
                    handleCustomScheme(components[0]);
                } else {
                    Log.e("example.main", "Can't find provider ID in URI: " + uri);
                    DeepLinkParser.onInvalidLink(this);
                }
                break;
            }

            // A DISPLAY link names a screen, which handleDeepLinkScreen maps to a tab or pushed
            // screen.
            case DISPLAY: {
                final DeepLinkScreen screen = DeepLinkParser.getScreen(uri, this);
                if (screen != null) {
                    this.handleDeepLinkScreen(screen);
                } else {
                    Log.e("example.main", "Unhandled screen in URI: " + uri);
                    DeepLinkParser.onInvalidLink(this);
                }
                break;
            }
        }
    }

    /**
     * Binds the cookie banner buttons. It runs only on onCreate's normal branch, after the views
     * exist.
     */
    private void bindClickListeners() {
        findViewById(ResourceId.cookieSettingsLink).setOnClickListener(this::onCookieLinkClick);
        findViewById(ResourceId.cookieAcceptButton).setOnClickListener(this::onAcceptAllClick);
        findViewById(ResourceId.cookieRefuseButton).setOnClickListener(this::onRejectAllClick);
        findViewById(ResourceId.cookieCustomizeButton)
                .setOnClickListener(this::onCustomizeCookiesClick);
        findViewById(ResourceId.cookieCloseButton)
                .setOnClickListener(this::onCloseCookieBannerClick);
    }

    /**
     * Opens the personalization screen and hides the banner. The customize button does the same.
     */
    private void onCookieLinkClick(View v) {
        showCookiePersonalization();
        frlOverlayCookie.setVisibility(View.GONE);
    }

    /**
     * Accepts all consent and hides the banner.
     */
    private void onAcceptAllClick(View v) {
        cookieConsentManager.acceptAll();
        frlOverlayCookie.setVisibility(View.GONE);
    }

    /**
     * Refuses all consent; closing the banner does the same, so dismissal counts as refusal.
     */
    private void onRejectAllClick(View v) {
        cookieConsentManager.refuseAll();
        frlOverlayCookie.setVisibility(View.GONE);
    }

    private void onCustomizeCookiesClick(View v) {
        showCookiePersonalization();
        frlOverlayCookie.setVisibility(View.GONE);
    }

    /**
     * Closing is handled like rejecting all.
     */
    private void onCloseCookieBannerClick(View v) {
        cookieConsentManager.refuseAll();
        frlOverlayCookie.setVisibility(View.GONE);
    }

    /**
     * Back handling used while the current pager item is a HealthCguFragment. It reads the bottom
     * back-stack entry's name, so it needs at least one entry on the stack.
     */
    private void handleBackStackEntry(FragmentManager fragmentManager) {
        AppPreferences.setActiveUserKey(BaseMainActivity.this, null);
        // A stack that starts with the health CGU is cleared entirely. The user then goes into the
        // health flow when health is enabled, or to page 3 when it is not.
        if (fragmentManager.getBackStackEntryAt(0).getName() != null &&
                fragmentManager.getBackStackEntryAt(0).getName().equals("healthCGUTag")) {

            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setActionBarVisible(false);

            if (AppPreferences.isHealthEnabled()) {
                routeHealthFlow();
            } else {
                viewPager.setCurrentItem(3);
            }
        } else if (fragmentManager.getBackStackEntryAt(0).getName() != null && (fragmentManager.getBackStackEntryAt(0).getName().equals("newsCGUFragment") ||
                fragmentManager.getBackStackEntryAt(0).getName().equals("quizzCGUFragment"))) {

            // With one or two entries above a news or quiz CGU, the whole stack is cleared. Deeper
            // stacks pop one entry through the parent's back handling.
            if (fragmentManager.getBackStackEntryCount() == 1 || fragmentManager.getBackStackEntryCount() == 2) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setActionBarVisible(false);
            } else {
                // super.onBackPressed is the parent's handler, not this class's override, so it
                // cannot come back into handleBackPress.
                super.onBackPressed();
            }

        } else if (fragmentManager.getBackStackEntryAt(0).getName() != null && fragmentManager.getBackStackEntryAt(0).getName().equals("healthProfileEditFragment")) {

            // Leaving health profile editing clears the stack, and page 3 is shown only when no
            // health profile exists yet.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setActionBarVisible(false);
            if (AppPreferences.getHealthProfiles().isEmpty()) {
                viewPager.setCurrentItem(3);
            }
        } else if (fragmentManager.getBackStackEntryCount() > 1) {
            // Any other stack of more than one entry pops one step. A single entry is cleared and
            // the tabs return.
            super.onBackPressed();
        } else {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setActionBarVisible(false);
        }
    }

    /**
     * Title tap handler bound in onCreate.
     */
    private void onTitleClick(final View view) {
        this.onBackPressed();
    }

    /**
     * Runs the certificate flow: contract dialog, then language picker, then the request. Each
     * cancel or invalid choice turns the overlay off.
     */
    private void showAffiliateCertificateFlow() {
        // Analytics
        AnalyticsTracker.trackScreen(this, AnalyticsScreen.AffiliateCertificate.getValue());

        new ContractSelectorDialog(){
            @Override
            public void onContractChosen(final Contract selectedContract) {
                // A null contract or one with a blank id ends the flow.
                if (selectedContract != null && !StringUtils.isBlank(selectedContract.getContractId())) {
                    // Contract selected
                    new LanguagePicker() {
                        @Override
                        public void onLanguageSelected(final GenericKeyValueItem language) {
                            // A null language means the picker was dismissed.
                            if (language == null) {
                                // Dialog canceled
                                BaseMainActivity.this.setLoadingOverlay(false);
                            } else {
                                // Request in progress, loader true
                                BaseMainActivity.this.setLoadingOverlay(true);
                                // The overlay stays on until requestAffiliateCertificate's
                                // callback turns it off.
                                BaseMainActivity.this.requestAffiliateCertificate(selectedContract.getContractId(), language.getKey());
                            }
                        }
                    }.showLanguagePicker(this.getHostActivity());
                } else {
                    BaseMainActivity.this.setLoadingOverlay(false);
                }
            }
        }.show(this);
    }

    /**
     * Back handler bound to the title whenever the action bar is shown.
     */
    private void onToolbarBackClick(final View view) {
        this.onBackPressed();
    }

    /**
     * Maps a deep-link screen to tab 0, tab 1, the demands screen, the health book or tab 3.
     * Screens with no case do nothing.
     */
    private void handleDeepLinkScreen(final DeepLinkScreen screen) {
        switch (screen) {
            case HOME:
                this.navigateToTab(0);
                break;
            case REIMBURSMENTS:
                this.navigateToTab(1);
                break;
            case MYDEMANDS:
                this.showMyDemands();
                break;
            case HEALTH_BOOK:
                this.routeToHealthScreen(this);
                break;
            case HEALTH_HOME:
                this.navigateToTab(3);
                break;
        }
    }

    /**
     * With health enabled, health profile editing opens only when no health profile exists; both
     * branches pass true in that case. With profiles present nothing happens. With health
     * disabled, the CGU is shown.
     */
    private void routeHealthFlow() {
        AppPreferences.setActiveUserKey(BaseMainActivity.this, null);
        if (AppPreferences.isHealthEnabled()) {
            // When a profile is required and the list is empty, the first branch takes it; the
            // second branch catches an empty list when no profile is required.
            if (AppPreferences.isHealthProfileRequired() && AppPreferences.getHealthProfiles().isEmpty()) {
                this.setActionBarVisible(true);
                this.showHealthProfileEdit(true);
            } else if (AppPreferences.getHealthProfiles().isEmpty()){
                this.setActionBarVisible(true);
                this.showHealthProfileEdit((AppPreferences.getHealthProfiles().isEmpty()));
            }
        } else {
            showHealthCgu();
        }
    }

    /**
     * Reports both a screen view and a tab-bar click with the same screen name. Position 0 and any
     * position outside 1 to 4 report Home.
     */
    private void trackTabSelection(final int position) {
        final String screen;

        switch (position) {
            case 1:
                screen = AnalyticsScreen.Refunds.getValue();
                break;
            case 2:
                screen = AnalyticsScreen.NetworkCare.getValue();
                break;
            case 3:
                screen = AnalyticsScreen.HealthHome.getValue();
                break;
            case 4:
                screen = AnalyticsScreen.Account.getValue();
                break;
            case 0:
            default:
                screen = AnalyticsScreen.Home.getValue();
                break;
        }

        AnalyticsTracker.trackScreen(this, screen);
        AnalyticsTracker.trackEvent(
                this,
                AnalyticsCategory.TabBar.getValue(),
                AnalyticsAction.Click.getValue(),
                screen
        );
    }

    /**
     * Pressing back navigates inside the app when the parent says it can; otherwise the task goes
     * to the background instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (this.canNavigateBack()) {
            this.handleBackPress();
        } else {
            this.moveAppToBackground();
        }
    }

    /**
     * moveTaskToBack(true) keeps the activity alive behind other apps, so returning does not go
     * through onCreate again.
     */
    private void moveAppToBackground() {
        this.moveTaskToBack(true);
    }

    /**
     * Shows the action bar, hiding the tabs, before the parent opens the health screen.
     */
    @Override
    public void setHealthModeEnabled(final boolean enabled) {
        this.setActionBarVisible(true);

        this.openHealthScreen(enabled);
    }

    /**
     * Page 4 is the account tab.
     */
    @Override
    public void openAccountTab() {
        this.navigateToTab(4);
    }

    /**
     * Same routing as the HEALTH_BOOK deep link.
     */
    @Override
    public void openHealthBook() {
        this.routeToHealthScreen(this);
    }

    /**
     * Pushes the information screen under the tag "informationFragment". commitAllowingStateLoss
     * lets the push happen even after state was saved, though it may then be lost on restore.
     */
    @Override
    public void showInformation() {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final InformationFragment informationFragment = new InformationFragment();

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, informationFragment, "informationFragment");
        fragmentTransaction.addToBackStack("informationFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens the contract form with no contract label and -1 as the previous message id.
     */
    @Override
    public void openContractManagement(final String iceSection) {
        this.openForm(iceSection,
                null,
                -1,
                DemandType.MANAGE_CONTRACT.getTitleRes(),
                StringIds.manageContractFormTitle);
    }

    /**
     * Pushes the FAQ screen with the action bar shown and the tabs hidden.
     */
    public void showFaq() {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final FaqFragment faqFragment = new FaqFragment();

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, faqFragment, "faqFragment");
        fragmentTransaction.addToBackStack("faqFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the demands screen; its title is set before the commit.
     */
    @Override
    public void showMyDemands() {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final MyDemandsFragment myDemandsFragment = new MyDemandsFragment();

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, myDemandsFragment, "myDemandsFragment");
        fragmentTransaction.addToBackStack("myDemandsFragment");
        titleView.setText(this.getString(StringIds.myDemandsTitle));
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Shows the action bar before the parent shows its secondary screen.
     */
    @Override
    public void showSecondaryScreen() {
        this.setActionBarVisible(true);
        super.showSecondaryScreen();
    }

    /**
     * Pushes the demands list with its data map and category title. It leaves the action bar as it
     * is.
     */
    public void showMyDemandsList(
            final HashMap<Integer, Map<Integer, String>> data,
            final int resIdCategoryTitle
    ) {
        final FragmentManager manager = this.getSupportFragmentManager();

        final MyDemandsListFragment myDemandsListFragment = new MyDemandsListFragment();
        final Bundle arguments = new Bundle();
        // The map travels as a Serializable; HashMap is one, but its values must be serializable
        // too.
        arguments.putSerializable("myDemandsMap", data);
        arguments.putInt("resIdCategoryTitle", resIdCategoryTitle);
        myDemandsListFragment.setArguments(arguments);

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, myDemandsListFragment, "myDemandsListFragment");
        fragmentTransaction.addToBackStack("myDemandsListFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Resets the shared form state in UserSession, then pushes the given form fragment with its
     * arguments under the tag "formTestFragment".
     */
    protected void showFormFragment(
            final Fragment fragment,
            final String jsonUri,
            final String labelSelectedContract,
            final long identifiantMessagePrecedent,
            final int resIdCategoryTitle,
            final int resIdFormTitle
    ) {
        this.setActionBarVisible(true);
        // Clearing the items and current form first keeps answers from an earlier form from
        // carrying into this one.
        UserSession.getInstance().getFormItems().clear();
        UserSession.getInstance().setCurrentForm(null);

        final FragmentManager manager = this.getSupportFragmentManager();

        final Bundle arguments = new Bundle();
        arguments.putString("labelSelectedContract", labelSelectedContract);
        arguments.putInt("resIdCategoryTitle", resIdCategoryTitle);
        arguments.putInt("resIdFormTitle", resIdFormTitle);
        arguments.putLong("identifiantMessagePrecedent", identifiantMessagePrecedent);
        // A String is Serializable, so the form reads jsonUri back as a serializable argument.
        arguments.putSerializable("jsonUri", jsonUri);
        fragment.setArguments(arguments);

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "formTestFragment");
        fragmentTransaction.addToBackStack("formTestFragment");
        titleView.setText(this.getString(StringIds.formTitle));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Convenience wrapper that opens a new FormFragment through showFormFragment.
     */
    public void openForm(
            final String iceSection,
            final String labelSelectedContract,
            final long identifiantMessagePrecedent,
            final int resIdCategoryTitle,
            final int resIdFormTitle
    ) {
        this.showFormFragment(
                new FormFragment(),
                iceSection,
                labelSelectedContract,
                identifiantMessagePrecedent,
                resIdCategoryTitle,
                resIdFormTitle
        );
    }

    /**
     * Generic push: arguments are set only when not null, and the tag doubles as the back-stack
     * name that handleBackPress compares.
     */
    public void showFragment(final Fragment fragment, final Bundle arguments, final String tag) {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        if (arguments != null) {
            fragment.setArguments(arguments);
        }

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the attachment screen. Back from it is allowed only when the fragment's canLeave()
     * returns true.
     */
    public void showAttachment(final String idcontrat, final String categoryCode) {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final AttachmentFragment attachmentFragment = new AttachmentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("attachmentType", idcontrat);
        arguments.putString("attachmentCategory", categoryCode);
        attachmentFragment.setArguments(arguments);

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, attachmentFragment, "AttachmentFragment");
        fragmentTransaction.addToBackStack("AttachmentFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the messaging attachment screen with the message id, contract id and previous message
     * id.
     */
    public void showMessagingAttachment(final String idMessage,
                                        final String idcontrat, final long idMessagePrecedent) {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final MessagingAttachmentFragment attachmentFragment = new MessagingAttachmentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("attachmentType", idMessage);
        arguments.putString("attachmentCategory", idcontrat);
        arguments.putLong("attachmentMessageId", idMessagePrecedent);
        attachmentFragment.setArguments(arguments);

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, attachmentFragment, "MessagingAttachmentFragment");
        fragmentTransaction.addToBackStack("MessagingAttachmentFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the settings screen with the action bar shown.
     */
    public void showSettings() {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final SettingsFragment settingsFragment = new SettingsFragment();

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, settingsFragment, "settingsFragment");
        fragmentTransaction.addToBackStack("settingsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the shortcut accesses screen without changing the action bar or tabs.
     */
    public void showShortcutAccesses() {
        final FragmentManager manager = this.getSupportFragmentManager();

        final ShortcutAccessesFragment shortcutAccessesFragment = new ShortcutAccessesFragment();

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, shortcutAccessesFragment, "shortcutAccesses");
        fragmentTransaction.addToBackStack("shortcutAccesses");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the fingerprint settings screen and sets its title, also without touching the action
     * bar.
     */
    public void showFingerprintSettings() {
        final FragmentManager manager = this.getSupportFragmentManager();

        final FingerprintSettingFragment fingerprintSettingFragment = new FingerprintSettingFragment();

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fingerprintSettingFragment, "fingerprintSetting");
        fragmentTransaction.addToBackStack("fingerprintSetting");
        titleView.setText(this.getString(StringIds.fingerprintSettingsTitle));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes FAQ details for the given URL with the subtitle hidden.
     */
    public void showFaqDetails(final String url) {
        this.setActionBarVisible(true);
        this.setSubtitleVisible(false);
        final FragmentManager manager = this.getSupportFragmentManager();

        final Bundle arguments = new Bundle();
        arguments.putString("url", url);
        final FaqDetailsFragment faqFragment = new FaqDetailsFragment();
        faqFragment.setArguments(arguments);

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, faqFragment, "faqDetailsFragment");
        fragmentTransaction.addToBackStack("faqDetailsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the glossary list.
     */
    public void showGlossary() {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final GlossaryFragment glossaryFragment = new GlossaryFragment();

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, glossaryFragment, "glossaryFragment");
        fragmentTransaction.addToBackStack("glossaryFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Uses add instead of replace, so the glossary list stays in the container underneath the
     * details screen.
     */
    public void showGlossaryDetails(final String url) {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final Bundle arguments = new Bundle();
        arguments.putString("url", url);
        final GlossaryDetailsFragment glossaryDetailsFragment = new GlossaryDetailsFragment();
        glossaryDetailsFragment.setArguments(arguments);

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(ResourceId.fragmentContainer, glossaryDetailsFragment, "glossaryDetailsFragment");
        fragmentTransaction.addToBackStack("glossaryDetailsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the documents screen for the given contract, passed as a Parcelable.
     */
    public void showMyDocuments(final Contract contract) {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final MyDocumentsFragment myDocumentsFragment = new MyDocumentsFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("contract", contract);
        myDocumentsFragment.setArguments(arguments);
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, myDocumentsFragment, "myDocumentsFragment");
        fragmentTransaction.addToBackStack("myDocumentsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the beneficiary selection screen after a toolbar reset. When it is the only entry on
     * the stack, back closes the activity and clears the session.
     */
    public void showBeneficiarySelection() {
        this.setActionBarVisible(true);
        this.resetToolbar();
        final FragmentManager manager = this.getSupportFragmentManager();

        final Fragment fragment = new SelectBeneficiaryFragment();
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "selectBeneficiaryFragment");
        fragmentTransaction.addToBackStack("selectBeneficiaryFragment");
        titleView.setText(this.getString(StringIds.selectBeneficiaryTitle));
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Both parameters are ignored; the call only reports a logout to the session handler.
     */
    public void reloadSelectedBeneficiary(final int previouslySelectedIndex,
                                          final String previouslySelectedPersonId) {
        this.getSessionHandler().onLoggedOut();
    }

    /**
     * Pushes the contribution requests with the bill list. The action bar is left unchanged.
     */
    public void showContributionRequests(final ArrayList<Bill> billList) {

        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        final Fragment fragment = new ContributionRequestsFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("contributionRequests", billList);
        fragment.setArguments(arguments);

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "contributionRequestsFragment");
        fragmentTransaction.addToBackStack("contributionRequestsFragment");
        // Passing the resource id makes the TextView load the string itself.
        titleView.setText(StringIds.contributionRequestsTitle);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the dispatched cares details. The list must not be empty, because the title reads the
     * category label of its first refund.
     */
    public void showDispatchedCaresDetails(final ArrayList<Refund> dispatchedCaresRefundList,
                                           final int resIdCategoryTitle) {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final Fragment fragment = new DispatchedCaresDetailsFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("dispatchedCaresDetailsRefundList",
                dispatchedCaresRefundList);
        arguments.putInt("dispatchedCaresDetailsRefundCategory",
                resIdCategoryTitle);
        fragment.setArguments(arguments);

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "dispatchedCaresDetailsFragment");
        fragmentTransaction.addToBackStack("dispatchedCaresDetailsFragment");
        titleView.setText(this.getString(
                StringIds.dispatchedCaresDetailsTitle,
                dispatchedCaresRefundList.get(0).getCategoryLabel()
        ));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the dispatched cares screen with its title.
     */
    @Override
    public void showDispatchedCares() {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final Fragment fragment = new DispatchedCaresFragment();
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "dispatchedCaresFragment");
        fragmentTransaction.addToBackStack("dispatchedCaresFragment");
        titleView.setText(this.getString(StringIds.dispatchedCaresTitle));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the messaging screen with the message list.
     */
    public void showMessages(final ArrayList<Message> messagingList) {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final MessagingFragment messagingFragment = new MessagingFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("messages", messagingList);
        messagingFragment.setArguments(arguments);
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, messagingFragment, "messagingFragment");
        fragmentTransaction.addToBackStack("messagingFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes refund details for one refund.
     */
    public void showRefundDetails(final Refund refund) {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();

        final Fragment fragment = new RefundDetailsFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("refund", refund);
        fragment.setArguments(arguments);

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "refundDetailsFragment");
        fragmentTransaction.addToBackStack("refundDetailsFragment");
        titleView.setText(this.getString(StringIds.refundDetailsTitle));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the beneficiaries details; canEdit tells the fragment whether changes are allowed.
     * The action bar is left unchanged.
     */
    public void showBeneficiariesDetails(
            final ArrayList<Beneficiary> beneficiaries,
            final boolean allowModification,
            final String labelSelectedContract
    ) {
        final FragmentManager manager = this.getSupportFragmentManager();

        final Fragment fragment = new BeneficiariesDetailsFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("beneficiariesList", beneficiaries);
        arguments.putBoolean("canEdit", allowModification);
        arguments.putString("labelSelectedContract", labelSelectedContract);
        fragment.setArguments(arguments);
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "beneficiariesDetailsFragment");
        fragmentTransaction.addToBackStack("beneficiariesDetailsFragment");
        titleView.setText(this.getString(StringIds.beneficiariesDetailsTitle));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the profile screen; editMode picks the edit title or the view title, and both flags
     * go to the fragment.
     */
    public void showUserProfile(final boolean editMode, final boolean editPhotoOnlyMode) {
        this.setActionBarVisible(true);

        final FragmentManager manager = this.getSupportFragmentManager();

        final Fragment fragment = new UserProfileFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean("editMode", editMode);
        arguments.putBoolean("editPhotoOnlyMode", editPhotoOnlyMode);
        fragment.setArguments(arguments);
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "userProfileFragment");
        fragmentTransaction.addToBackStack("userProfileFragment");

        if (editMode) {
            titleView.setText(this.getString(StringIds.editProfileTitle));
        } else {
            titleView.setText(this.getString(StringIds.userProfileTitle));
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Asks tab fragments 4 and 0 to update through the "fragmentUpdater" broadcast.
     */
    public void broadcastAccountUpdate() {
        final Intent intent = new Intent("fragmentUpdater");
        intent.putExtra("fragmentNo", new int[]{4, 0});
        this.sendBroadcast(intent);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden subtitle takes no room in the toolbar.
     */
    public void setSubtitleVisible(final boolean visible) {
        toolbarSubtitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSecondaryTitleVisible(boolean visible) {
        secondaryTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the home, refund and account tabs found by their pager tags, then returns to tab 0.
     * A tab that is not found, or is of another type, fails the instanceof test and is skipped.
     */
    public void refreshTabFragments() {
        final String accountTabFragmentTag =
                "android:switcher:" + ResourceId.mainViewPager +
                        ":" + 4;
        final String homeTabFragmentTag =
                "android:switcher:" + ResourceId.mainViewPager +
                        ":" + 0;
        final String refundTabFragmentTag =
                "android:switcher:" + ResourceId.mainViewPager +
                        ":" + 1;

        final Fragment homeTabFragment = this.getSupportFragmentManager()
                .findFragmentByTag(homeTabFragmentTag);
        final Fragment refundTabFragment = this.getSupportFragmentManager()
                .findFragmentByTag(refundTabFragmentTag);
        final Fragment accountTabFragment = this.getSupportFragmentManager()
                .findFragmentByTag(accountTabFragmentTag);

        // Home and refund lists reload in onResume, so it is called directly here.
        if (homeTabFragment instanceof ArticleListFragment) {
            homeTabFragment.onResume();
        }

        if (refundTabFragment instanceof RefundListFragment) {
            refundTabFragment.onResume();
        }

        if (accountTabFragment instanceof AccountTabFragment) {
            ((AccountTabFragment) accountTabFragment).reloadData();
        }

        // navigateToTab also empties the back stack, so any pushed screen closes.
        this.navigateToTab(0);
    }

    /**
     * The action bar and the tabs are exclusive: showing the bar hides the pager and its tabs, and
     * hiding it shows them. The tabs switch even when there is no support action bar.
     */
    @Override
    public void setActionBarVisible(final boolean isVisible) {
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (isVisible) {
                actionBar.show();
                // With the bar visible, the back arrow shows and a title tap acts as back.
                this.setBackArrowVisible(true);
                titleView.setOnClickListener(this::onToolbarBackClick);
            } else {
                actionBar.hide();
                this.setBackArrowVisible(false);
            }
        }

        this.setTabsVisible(!isVisible);
    }

    /**
     * Decides what back does. Pager items that are health CGU screens go to handleBackStackEntry;
     * otherwise the decision uses the back-stack depth and the names of the bottom and top
     * entries.
     */
    protected void handleBackPress() {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();

        // List tabs under the current position reload first, since a pushed screen is about to be
        // popped and the tab may show again.
        final Fragment currentFragment = this.getCurrentFragment();

        if (currentFragment instanceof RefundListFragment ||
                currentFragment instanceof ArticleListFragment) {
            // onResume of the fragment handles the updates
            currentFragment.onResume();
        }


        // getItem is asked for the current position, and its type chooses the health CGU back
        // path.
        if (this.viewPager != null && ( this.pagerAdapter.getItem(this.viewPager.getCurrentItem()) instanceof HealthCguFragment)) {
            this.handleBackStackEntry(fragmentManager);

        } else {
            // Restores the active user key for the primary beneficiary unless its id is blank.
            if (StringUtils.isNotBlank(UserSession.getInstance().getPrimaryBeneficiaryId())) {
                AppPreferences.setActiveUserKey(this,
                        BaseMainActivity.this.getPackageName() + UserSession.getInstance().getPrimaryBeneficiaryId());
            }
            // With more than one entry, a health CGU at the bottom, or a news or quiz CGU under
            // exactly two entries, returns straight to the current tab.
            if (fragmentManager.getBackStackEntryCount() > 1) {
                if ((this.viewPager != null) &&
                        "healthCGUTag".equals(
                                fragmentManager.getBackStackEntryAt(0).getName()
                        )) {
                    this.navigateToTab(this.viewPager.getCurrentItem());
                } else if ((this.viewPager != null) &&
                        fragmentManager.getBackStackEntryCount() == 2 &&
                        ("newsCGUFragment".equals(
                                fragmentManager.getBackStackEntryAt(0).getName())
                                || "quizzCGUFragment".equals(
                                fragmentManager.getBackStackEntryAt(0).getName()
                        ))
                ) {
                    this.navigateToTab(this.viewPager.getCurrentItem());
                } else {
                    // Top entries for the network care map or list go back to the categories
                    // screen when it is on the stack.
                    if ("networkCareMapFragment".equals(
                            fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName()) ||
                            "networkCareListFragment".equals(
                                    fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName())) {

                        // popBackStackImmediate returns false when no entry of that name exists,
                        // so the fallback below runs only then.
                        if (!fragmentManager.popBackStackImmediate("networkCareCategoriesFragment", 0)) {
                            // opened from the network-care tab, which is no back-stack entry
                            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            this.setActionBarVisible(false);
                        }
                    } else if ("AttachmentFragment".equals(
                            fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName())) {
                        // The attachment screen can block back, for example while unsaved input
                        // remains; the keyboard is hidden before the pop.
                        final AttachmentFragment attachmentFragment = (AttachmentFragment) fragmentManager
                                .findFragmentByTag("AttachmentFragment");
                        if (attachmentFragment.canLeave()) {
                            this.hideKeyboard();
                            fragmentManager.popBackStackImmediate();
                        }
                    } else {
                        // Any other top entry pops one step.
                        fragmentManager.popBackStackImmediate();
                    }
                }
            } else if (fragmentManager.getBackStackEntryCount() == 1) {
                // Leaving the beneficiary selection closes the activity
                if (fragmentManager.getBackStackEntryAt(0).getName() != null &&
                        fragmentManager.getBackStackEntryAt(0).getName().equals("selectBeneficiaryFragment")) {
                    // Closing from beneficiary selection finishes the activity and clears the
                    // session before onSessionInvalid is called.
                    this.finish();
                    UserSession.clearSession();
                    this.onSessionInvalid();
                } else {
                    // A single other entry is removed, leaving the tabs.
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // Runs for both single-entry cases, so the tabs show again.
                this.setActionBarVisible(false);
            } else {
                // The last case returns to the first back-stack state when health profile editing
                // is on top and no profile exists; otherwise it uses the parent's back handling.
                if (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName() != null &&
                        fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("healthProfileEditFragment") &&
                        (AppPreferences.getHealthProfiles().size() < 1)) {
                    // Flags 0 make the pop non-inclusive, so the state with id 0 stays.
                    fragmentManager.popBackStack(0, 0);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Pushes the health activation screen.
     */
    public void showActivateHealth() {
        this.setActionBarVisible(true);
        final FragmentManager fragmentManager = this.getSupportFragmentManager();

        final Fragment fragment = new ActivateHealthFragment();

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "activateHealthFragment");
        fragmentTransaction.addToBackStack("activateHealthFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    // Affiliate certificate
    public void prepareContractSelection() {
        // Membership languages are fetched once and cached in UserSession; later calls skip the
        // request. reloadForLanguageChange clears the cache so the next call fetches again.
        if (UserSession.getInstance().getMembershipLanguages() == null) {
            ApiClient.getInstance(this.getApplicationContext()).getCertificateLanguages(
                    new ApiCallback<List<GenericKeyValueItem>>() {
                        @Override
                        public void onError(int errorCode, final String message) {
                            // A failed fetch shows the server message and does not start the flow.
                            Toast.makeText(BaseMainActivity.this, message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(final List<GenericKeyValueItem> result,
                                      final String message) {
                            // A null result leaves the cache empty and does not open the flow.
                            if (result != null) {
                                UserSession.getInstance().setMembershipLanguages(result);
                                BaseMainActivity.this.showAffiliateCertificateFlow();
                            }
                        }
                    }
            );
        } else {
            this.showAffiliateCertificateFlow();
        }
    }

    /**
     * When the parent handles the provider id, the action bar is shown so the opened screen
     * replaces the tabs. The parent's result is returned unchanged.
     */
    @Override
    protected boolean handleCustomScheme(final String providerId) {
        if (super.handleCustomScheme(providerId)) {
            this.setActionBarVisible(true);
            return true;
        }
        return false;
    }

    /**
     * Pushes the cookie personalization screen; both the banner's link and its customize button
     * lead here.
     */
    public void showCookiePersonalization() {
        this.setActionBarVisible(true);
        final FragmentManager manager = this.getSupportFragmentManager();
        final CookiePersonalizationFragment fragment = new CookiePersonalizationFragment();

        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(ResourceId.fragmentContainer, fragment, "CookiePersonalizationFragment");
        fragmentTransaction.addToBackStack("CookiePersonalizationFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

}
