/*
 * Application object that builds the app-wide containers in onCreate and hands them out through
 * getters. AppPreferences.init runs first, then the Kodein graph is built, the SessionController
 * is created and Kodein's activity-scope lifecycle manager is registered. The CoreComponent is
 * created only on first access to its Lazy value. The class also keeps a weak reference to the
 * most recently registered activity.
 */
package com.selvivan.henner.core.activities;

import android.app.Activity;
import android.app.Application;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinAware;
import com.github.salomonbrys.kodein.android.androidActivityScope;
import com.henner.xn.R;

import java.lang.ref.WeakReference;

import app.core.CoreComponent;
import app.di.Injection;
import app.navigation.util.AppPreferences;
import kotlin.Lazy;
import kotlin.LazyKt;

// The application: Kodein container, Dagger core component, session control and the current activity.
public class HennerApplication extends Application implements KodeinAware {

    private Kodein kodein;
    private SessionController sessionController;
    private final Lazy<CoreComponent> coreComponent = LazyKt.lazy(() -> CoreComponent.create(this));
    /**
     * Weak, so a destroyed activity can still be collected; getCurrentActivity returns null until
     * registerActivity runs or after collection.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
        kodein = Injection.buildAppKodein(this);
        sessionController = new SessionController(this);
        // Lets Kodein's activity scope follow each activity's lifecycle.
        registerActivityLifecycleCallbacks(androidActivityScope.lifecycleManager.INSTANCE);
    }

    @Override
    public Kodein getKodein() {
        return kodein;
    }

    public Lazy<CoreComponent> getCoreComponent() {
        return coreComponent;
    }

    public SessionController getSessionController() {
        return sessionController;
    }

    public boolean isScreenCaptureBlocked() {
        // Read from a boolean resource, so its value follows the resource configuration.
        return getResources().getBoolean(R.bool.screen_capture_blocked);
    }

    public void registerActivity(Activity activity) {
        // Only the last registered activity is kept; each call replaces the previous reference.
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
