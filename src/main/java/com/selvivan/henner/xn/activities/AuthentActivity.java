/*
 * Sets up the login activity's layout and toolbar, adds the login menu fragment on a fresh start,
 * and shows or hides a loading overlay on request.
 */
package com.selvivan.henner.xn.activities;

import android.os.Bundle;
import android.view.View;

import com.henner.xn.R;
import com.selvivan.henner.core.activities.LoggedInState;

import app.connection.fragments.LoginMenuFragment;
import app.navigation.ResourceId;

/** The launcher: the login screen and the first-connection flow. */
public class AuthentActivity extends LoggedInState {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authent);
        setToolbar(findViewById(ResourceId.toolbar));
        setupToolbar(ResourceId.toolbar);
        setToolbarLabel(findViewById(ResourceId.toolbarTitle));
        // Only on a first creation: after a restore, the fragment manager brings back the tagged
        // login menu fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceId.fragmentContainer, new LoginMenuFragment(), "loginMenuFragment")
                    .commit();
        }
    }

    @Override
    public String getScreenName() {
        return "Authent";
    }

    @Override
    public void setProgressVisible(boolean pVisible) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        findViewById(R.id.loading_overlay).setVisibility(pVisible ? View.VISIBLE : View.GONE);
    }
}
