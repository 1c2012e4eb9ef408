/*
 * Sets up the Kodein containers, which Java reaches as static methods of Injection. buildAppKodein
 * imports the core bindings first and the flavour module second with overriding allowed, so the
 * flavour's bindings replace core ones of the same type or tag. activityKodein layers an activity
 * and its fragment manager over the application's container. lifecycleListener resolves its
 * listener from that layer.
 */
@file:JvmName("Injection")

package app.di

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import app.navigation.ResourceId
import app.navigation.state.ActivityReportStore
import app.navigation.state.ActivityScreenHolder
import app.navigation.state.CountryFlags
import app.navigation.state.DefaultCountryFlags
import app.navigation.state.DefaultSearchState
import app.navigation.state.ReportStore
import app.navigation.state.ScreenHolder
import app.navigation.state.SearchState
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.android.androidActivityScope
import com.github.salomonbrys.kodein.autoScopedSingleton
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.github.salomonbrys.kodein.with
import com.selvivan.henner.core.models.UserSession
import com.selvivan.henner.core.network.ApiClient

// Defaults of the core app; AppModule's module overrides the constants and states of the flavour.
fun coreModule(app: Application) = Kodein.Module {
    bind<Application>() with instance(app)
    bind<SharedPreferences>() with instance(PreferenceManager.getDefaultSharedPreferences(app))
    // Providers call getInstance on every lookup, so whether ApiClient and UserSession are shared
    // is decided by those getters, not by Kodein.
    bind<ApiClient>() with provider { ApiClient.getInstance(app) }
    bind<UserSession>() with provider { UserSession.getInstance() }
    // Constants are bound by tag and by the value's type, so they must be read back with the same
    // tag as Boolean or Int. For example, DASHBOARD_REFUNDS_NUMBER_TO_DISPLAY gives 3 unless the
    // flavour rebinds it.
    constant("IS_HENNER_XN") with false
    constant("ECLAIMING_SHOW_COUNTRY") with false
    constant("ECLAIMING_SHOW_DETAILED_SPEND_AMOUNT") with false
    constant("ECLAIMING_SHOW_ADVERTISING") with false
    constant("ECLAIMING_CAN_SELECT_COUNTRY_CURRENCY") with false
    constant("DASHBOARD_REFUNDS_NUMBER_TO_DISPLAY") with 3
    constant("FRAGMENT_CONTAINER_ID") with ResourceId.fragmentContainer
    bind<SearchState>() with singleton { DefaultSearchState() }
    bind<CountryFlags>() with singleton { DefaultCountryFlags() }
    // One instance per Android activity, while the two singletons above live as long as their
    // container.
    bind<ScreenHolder>() with autoScopedSingleton(androidActivityScope) { ActivityScreenHolder() }
    bind<ReportStore>() with autoScopedSingleton(androidActivityScope) { ActivityReportStore() }
}

fun buildAppKodein(app: Application) = Kodein {
    import(coreModule(app))
    import(module, allowOverride = true)
}

// The app container plus the activity and its fragment manager.
fun activityKodein(activity: AppCompatActivity) = Kodein {
    // The application must implement KodeinAware or this cast throws; each call builds a new
    // container.
    extend((activity.application as KodeinAware).kodein)
    bind<Activity>() with instance(activity)
    bind<FragmentManager>() with instance(activity.supportFragmentManager)
}

// The activity's lifecycle listener (its navigator); the activity forwards onStart/onStop/onDestroy to it.
fun lifecycleListener(activity: AppCompatActivity): ActivityLifecycleListener = activityKodein(activity).instance()
