/*
 * Registers the Kodein bindings for claiming and refunds: fixed feature flags, repositories,
 * controllers, navigation and screen state. Each instance() call resolves a constructor argument
 * by its inferred type from the container that imports this module. Lifetimes differ: provider
 * builds a new object per request, singleton keeps one per container, and the activity-scoped
 * forms keep one per Activity.
 */
package app.di

import android.app.Activity
import app.di.features.eclaiming.controllers.ClaimController
import app.di.features.eclaiming.controllers.RefundController
import app.di.features.eclaiming.controllers.claim.ClaimFlow
import app.di.features.eclaiming.controllers.claim.DefaultClaimFlow
import app.di.features.eclaiming.controllers.spend.DefaultSpendRepository
import app.di.features.eclaiming.controllers.spend.SpendRepository
import app.navigation.features.refunds.DefaultRefundRepository
import app.navigation.features.refunds.RefundRepository
import app.navigation.state.ActivityReportStore
import app.navigation.state.ActivityScreenHolder
import app.navigation.state.CountryFlags
import app.navigation.state.DefaultCountryFlags
import app.navigation.state.DefaultSearchState
import app.navigation.state.ReportStore
import app.navigation.state.ScreenHolder
import app.navigation.state.SearchState
import com.selvivan.henner.xn.activities.XNFragmentNavigator
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.android.androidActivityScope
import com.github.salomonbrys.kodein.autoScopedSingleton
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.scopedSingleton
import com.github.salomonbrys.kodein.singleton
import com.github.salomonbrys.kodein.with

val module = Kodein.Module {

    // overrides = true lets these replace same-tag bindings from another module; Kodein rejects a
    // duplicate binding without it.
    constant("IS_HENNER_XN", overrides = true) with true
    constant("ECLAIMING_SHOW_COUNTRY", overrides = true) with true
    constant("ECLAIMING_SHOW_DETAILED_SPEND_AMOUNT", overrides = true) with true
    constant("ECLAIMING_SHOW_ADVERTISING", overrides = true) with true
    constant("ECLAIMING_CAN_SELECT_COUNTRY_CURRENCY", overrides = true) with true
    constant("DASHBOARD_REFUNDS_NUMBER_TO_DISPLAY", overrides = true) with 1

    bind<RefundRepository>() with provider {
        DefaultRefundRepository(instance(), instance(), instance(), instance(), instance(), instance())
    }

    // scopedSingleton needs the Activity passed explicitly as context, giving one navigator per
    // Activity; the third argument is found by its tag rather than by type.
    bind<XNFragmentNavigator>() with scopedSingleton(androidActivityScope) {
        XNFragmentNavigator(instance(), instance(), instance("FRAGMENT_CONTAINER_ID"))
    }

    // The navigator of the current activity also serves as its lifecycle listener
    bind<ActivityLifecycleListener>() with provider {
        // with(...) supplies the injected Activity as scope context, so each request returns that
        // Activity's existing navigator instead of a new object.
        with(instance<Activity>()).instance<XNFragmentNavigator>()
    }

    // One RefundController is shared by every activity in the container.
    bind<RefundController>() with singleton {
        RefundController(instance(), instance(), instance())
    }

    // autoScopedSingleton finds the current Activity itself, so each Activity gets its own
    // ClaimController.
    bind<ClaimController>() with autoScopedSingleton(androidActivityScope) {
        ClaimController(instance(), instance(), instance())
    }

    bind<SpendRepository>() with provider {
        DefaultSpendRepository(instance(), instance(), instance(), instance())
    }

    // A provider, so every request builds a fresh claim flow.
    bind<ClaimFlow>() with provider {
        DefaultClaimFlow(instance(), instance(), instance(), instance(), instance(), instance())
    }

    bind<SearchState>(overrides = true) with singleton { DefaultSearchState() }

    bind<CountryFlags>(overrides = true) with singleton { DefaultCountryFlags() }

    // Screen and report state are kept per Activity and are not shared between activities.
    bind<ScreenHolder>(overrides = true) with autoScopedSingleton(androidActivityScope) { ActivityScreenHolder() }

    bind<ReportStore>(overrides = true) with autoScopedSingleton(androidActivityScope) { ActivityReportStore() }
}
