/*
 * Declares the app-wide Dagger graph, built from a single bound Context. create() passes the
 * application context, so the bound context is never an activity, and @BindsInstance makes it
 * injectable. The provision methods are all that dependent components such as MainComponent can
 * reach from this graph.
 */
package app.core;

import android.content.Context;

import com.selvivan.henner.core.network.referenceTable.ReferenceTableManager;

import app.navigation.analytics.ActivityTracker;
import app.navigation.analytics.ProfileSynchronizer;
import app.navigation.data.LocalDataStore;
import app.navigation.data.PreferenceStore;
import app.navigation.ui.cookie.CookieConsentManager;
import app.navigation.ui.cookie.CookieConsentPreferences;
import dagger.BindsInstance;
import dagger.Component;

/**
 * The app-wide graph. Exposes what the screen components inject.
 */
@Component
public interface CoreComponent {

    static CoreComponent create(final Context context) {
        return DaggerCoreComponent.factory().create(context.getApplicationContext());
    }

    PreferenceStore preferenceStore();

    LocalDataStore localDataStore();

    CookieConsentPreferences cookieConsentPreferences();

    CookieConsentManager cookieConsentManager();

    ReferenceTableManager referenceTableManager();

    ActivityTracker activityTracker();

    ProfileSynchronizer profileSynchronizer();

    @Component.Factory
    interface Factory {
        CoreComponent create(@BindsInstance Context context);
    }
}
