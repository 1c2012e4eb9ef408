/*
 * Base activity for the login flow, built on BaseActivity. It drives the action-bar back arrow,
 * ends loading states and swaps fragments in the ResourceId.fragmentContainer view. Both fragment
 * methods commit with commitAllowingStateLoss, so they still run after the activity state is
 * saved, but the change can be lost if the activity is then recreated. Once loading stops and
 * UserSession holds a valid session, MainActivity is started.
 */
package com.selvivan.henner.core.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.views.widgets.LoaderButton;
import com.selvivan.henner.xn.activities.MainActivity;

import app.connection.fragments.FirstConnectionFragment;
import app.navigation.ResourceId;
import app.navigation.StringIds;

/** Base of the activity hosting the authentication flow. */
public abstract class LoggedInState extends BaseActivity {

    /** Shows or hides the back arrow of the action bar. */
    public void setNavigationEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up from the action bar behaves exactly like the back button; returning true marks it
        // handled.
        onBackPressed();
        return true;
    }

    /** Ends the login's loading; with a valid session the main screen follows (end of the fingerprint enrolment). */
    public void stopLoading(LoaderButton button) {
        if (button != null) {
            button.setLoading(false);
        }
        // Clears the activity-wide loading state even when no button is given.
        setLoading(false);
        // MainActivity starts only with a valid session; this activity is not finished, so it
        // stays beneath MainActivity.
        if (UserSession.getInstance().hasValidSession()) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    public void showSessionExpiredDialog() {
        showErrorDialog(getString(StringIds.invalidSessionMessage));
    }

    /** Replaces the screen of the tag by a fresh one (firstConnectionFragment: the first-connection screen) for this login, keeping its other arguments. */
    public void replaceFragment(String tag, String login) {
        // Any other tag gets its fragment from the inherited createFragment.
        Fragment fragment = "firstConnectionFragment".equals(tag) ? new FirstConnectionFragment() : createFragment(tag);
        Fragment current = getSupportFragmentManager().findFragmentByTag(tag);
        // Copies the current fragment's arguments into a new Bundle, so the two fragments do not
        // share one; keyLogin is then overwritten with the given login.
        Bundle args = current != null && current.getArguments() != null ? new Bundle(current.getArguments()) : new Bundle();
        args.putString("keyLogin", login);
        fragment.setArguments(args);
        // Not added to the back stack, so back does not return to the replaced fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceId.fragmentContainer, fragment, tag)
                .commitAllowingStateLoss();
    }

    /** Shows the first-connection screen, which asks for the birth date, for these credentials. */
    public void showAdditionalInformationFragment(String login, String password) {
        Fragment fragment = new FirstConnectionFragment();
        Bundle args = new Bundle();
        args.putString("keyLogin", login);
        args.putString("keyPassword", password);
        fragment.setArguments(args);
        // Added to the back stack under the same name as its tag, so back returns to the screen
        // shown before.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceId.fragmentContainer, fragment, "firstConnectionFragment")
                .addToBackStack("firstConnectionFragment")
                .commitAllowingStateLoss();
    }
}
