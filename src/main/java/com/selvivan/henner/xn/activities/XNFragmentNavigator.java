/*
 * Tracks whether its activity is between onStart and onStop, exposed through isStarted. It keeps
 * the activity, fragment manager and container id it was built with.
 */
package com.selvivan.henner.xn.activities;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import app.di.ActivityLifecycleListener;

// Fragment navigation of one activity, in its container.
public class XNFragmentNavigator implements ActivityLifecycleListener {

    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * True only from onStart until onStop or onDestroy; it starts false.
     */
    private boolean started;

    public XNFragmentNavigator(Activity activity, FragmentManager fragmentManager, int containerId) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    @Override
    public void onDestroy() {
        started = false;
    }
}
