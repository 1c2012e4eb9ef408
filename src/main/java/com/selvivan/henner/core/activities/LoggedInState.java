package com.selvivan.henner.core.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.selvivan.henner.core.views.widgets.LoaderButton;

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
        onBackPressed();
        return true;
    }

    public void stopLoading(LoaderButton button) {
        if (button != null) {
            button.setLoading(false);
        }
        setLoading(false);
    }

    public void showSessionExpiredDialog() {
        showErrorDialog(getString(StringIds.invalidSessionMessage));
    }

    /** Replaces the current screen by the one of the tag (firstConnectionFragment: the first-connection screen) for this login. */
    public void replaceFragment(String tag, String login) {
        Fragment fragment = "firstConnectionFragment".equals(tag) ? new FirstConnectionFragment() : createFragment(tag);
        Bundle args = new Bundle();
        args.putString("keyLogin", login);
        fragment.setArguments(args);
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
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceId.fragmentContainer, fragment, "firstConnectionFragment")
                .addToBackStack("firstConnectionFragment")
                .commitAllowingStateLoss();
    }
}
