/*
 * Checks the Kodein dependency wiring of the main activity under Robolectric. Each activity must
 * get its own navigator, which is also its lifecycle listener and follows start and stop.
 * Application-level bindings must supply the flags, the constants and singletons that are shared
 * across activities.
 */
package com.selvivan.henner.core.activities.basejobs

import android.app.Activity
import app.di.ActivityLifecycleListener
import app.di.activityKodein
import app.di.features.eclaiming.controllers.ClaimController
import app.di.features.eclaiming.controllers.RefundController
import app.di.lifecycleListener
import app.navigation.ResourceId
import app.navigation.state.ReportStore
import app.navigation.state.SearchState
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.selvivan.henner.xn.activities.MainActivity
import com.selvivan.henner.xn.activities.XNFragmentNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KodeinModuleTest {

    @Test
    fun eachActivityHasItsOwnNavigatorAsLifecycleListenerAndTheModuleOverridesTheCore() {
        val controller = Signed.main(null)
        val main = controller.get()
        val kodein = activityKodein(main)
        // The lifecycle-listener binding is cast to the navigator type, so this line throws a
        // ClassCastException if the module binds any other listener.
        val navigator = kodein.instance<ActivityLifecycleListener>() as XNFragmentNavigator
        // Resolving through the activity-scoped context must return the very same object, which
        // shows there is one navigator per activity.
        assertSame(navigator, kodein.with(main as Activity).instance<XNFragmentNavigator>())
        assertTrue(navigator.isStarted)
        // Pausing and then stopping turns the listener's started flag off, and starting again
        // turns it back on.
        controller.pause().stop()
        assertFalse(navigator.isStarted)
        controller.start()
        assertTrue(navigator.isStarted)
        val other = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup().get()
        // A second activity built from the same intent must get a different navigator.
        assertNotSame(navigator, lifecycleListener(other))

        val app = (main.application as KodeinAware).kodein
        assertTrue(app.instance<Boolean>("IS_HENNER_XN"))
        assertEquals(1, app.instance<Int>("DASHBOARD_REFUNDS_NUMBER_TO_DISPLAY"))
        assertEquals(ResourceId.fragmentContainer, app.instance<Int>("FRAGMENT_CONTAINER_ID"))
        assertSame(app.instance<RefundController>(), app.instance<RefundController>())
        assertSame(app.instance<SearchState>(), app.instance<SearchState>())
        // The claim controller from the application container is the same object as the one from
        // the second activity's container, so it is application-wide.
        assertSame(app.instance<ClaimController>(), activityKodein(other).instance<ClaimController>())
        assertSame(app.instance<ReportStore>(), app.instance<ReportStore>())
    }
}
