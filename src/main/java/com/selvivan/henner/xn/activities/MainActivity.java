/*
 * Builds the five-tab main pager, forwards start, stop and destroy to an injected lifecycle
 * listener, returns to the login activity when the session is invalid, and records the loaded
 * contract as the selected one. Its show methods place the demands and network-care fragments
 * through showFragment. Partner or place details travel to those fragments in a Bundle under a
 * fixed key.
 */
package com.selvivan.henner.xn.activities;

import android.content.Intent;
import android.os.Bundle;

import com.selvivan.henner.core.activities.BaseMainActivity;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.contract.Contract;
import com.selvivan.henner.core.models.resMed.GoogleDetailsResult;
import com.selvivan.henner.core.models.resMed.ResMedPartner;
import com.selvivan.henner.core.ui.refund.list.RefundListFragment;

import app.demands.PhoneDialFragment;
import app.di.ActivityLifecycleListener;
import app.di.Injection;
import app.navigation.StringIds;
import app.navigation.main.adapter.MainPagerAdapter;
import app.navigation.news.list.ArticleListFragment;
import app.navigation.ui.account.AccountTabFragment;
import app.navigation.ui.health.HealthCguFragment;
import app.navigation.ui.networkcare.NetworkCareCategoriesFragment;
import app.valsano.ui.GoogleDetailsFragment;
import app.valsano.ui.NearbyPlacesFragment;
import app.valsano.ui.NetworkCareListFragment;
import app.valsano.ui.NetworkCareMapFragment;
import app.valsano.ui.ResMedDetailsFragment;

/**
 * The main screen of the XN app.
 */
public class MainActivity extends BaseMainActivity {

    /**
     * Assigned in onCreate, so onStart, onStop and onDestroy rely on it being non-null.
     */
    private ActivityLifecycleListener lifecycleListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleListener = Injection.lifecycleListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener starts after super and stops before super, so it only runs while the
        // activity itself is started.
        lifecycleListener.onStart();
    }

    @Override
    protected void onStop() {
        lifecycleListener.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleListener.onDestroy();
        super.onDestroy();
    }

    @Override
    protected MainPagerAdapter createPagerAdapter() {
        // Tab order follows argument order: articles, refunds, network care categories, health,
        // account.
        return new MainPagerAdapter(getSupportFragmentManager(),
                new ArticleListFragment(),
                new RefundListFragment(),
                new NetworkCareCategoriesFragment(),
                new HealthCguFragment(),
                new AccountTabFragment());
    }

    @Override
    protected void onSessionInvalid() {
        // NEW_TASK with CLEAR_TASK empties the task so Back cannot return here; finish also ends
        // this instance.
        startActivity(new Intent(this, AuthentActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void onContractLoaded(final Contract contract) {
        // Keeps the session's selected contract id in step with the contract this screen loaded.
        UserSession.getInstance().setSelectedContractId(contract.getContractId());
    }

    @Override
    public String getScreenName() {
        return "Main";
    }

    @Override
    public void setProgressVisible(final boolean visible) {
        setLoadingOverlay(visible);
    }

    /**
     * Left empty: scroll progress needs no handling here.
     */
    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    public void setScreenTitle(final String title) {
        setTitleText(title);
    }

    /** The demands screen of this app dials the contract's line. */
    @Override
    public void showMyDemands() {
        // The fragment gets no arguments, and the title is set only after it is shown.
        showFragment(new PhoneDialFragment(), null, "myDemandsFragment");
        setTitleText(getString(StringIds.myDemandsTitle));
    }

    public void showResMedList() {
        showFragment(new NetworkCareListFragment(), null, "networkCareListFragment");
    }

    public void showResMedMap() {
        showFragment(new NetworkCareMapFragment(), null, "networkCareMapFragment");
    }

    public void showResMedGoogleMap() {
        showFragment(new NearbyPlacesFragment(), null, "nearbyPlacesFragment");
    }

    public void showResMedDetails(final ResMedPartner partner) {
        final Bundle arguments = new Bundle();
        // The partner travels as a Parcelable under this fixed key, so any reader must use the
        // same string.
        arguments.putParcelable("ResMedDetailsPartner", partner);
        showFragment(new ResMedDetailsFragment(), arguments, "resMedDetailsFragment");
    }

    public void showResMedGoogleDetails(final GoogleDetailsResult details) {
        final Bundle arguments = new Bundle();
        // This key is named after the fragment rather than the data, unlike the partner key above.
        arguments.putParcelable("ResMedGoogleDetailsFragment", details);
        showFragment(new GoogleDetailsFragment(), arguments, "googleDetailsFragment");
    }
}
