/*
 * Extends BaseActivity with helpers that the tabbed main screen calls: toolbar reset and
 * back-arrow styling, a cache wipe, a locale switch, and delegation to the inherited health book
 * and network care map screens. The toolbar views titleView, toolbarSubtitle and toolbarLabel are
 * inherited, while infoView and actionView are declared here and must be assigned by the subclass.
 * The session handler it returns clears the user session and relaunches the app in a fresh task.
 */
package com.selvivan.henner.core.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.views.widgets.CustomFontTextView;

import java.io.File;
import java.util.Locale;

/**
 * What the tabbed main screen adds to BaseActivity: the extra toolbar texts, locale and cache
 * reset, back navigation and the logged-out hand-over.
 */
public abstract class BaseNavigationActivity extends BaseActivity {

    /**
     * Both must be set before resetToolbar runs, which dereferences them without a null check.
     */
    protected CustomFontTextView infoView;
    protected CustomFontTextView actionView;

    public interface SessionHandler {
        void onLoggedOut();
    }

    protected HennerApplication getInjector() {
        return (HennerApplication) getApplication();
    }

    protected void clearCache() {
        deleteContents(getCacheDir());
    }

    /** Deletes what the folder holds, its sub-folders with their contents. */
    private static void deleteContents(final File folder) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion.
        final File[] files = folder.listFiles();
        if (files != null) {
            for (final File file : files) {
                // Children go first because File.delete removes only empty directories; for a
                // plain file the recursive call does nothing.
                deleteContents(file);
                file.delete();
            }
        }
    }

    /**
     * Applies the locale, or the default one when null, to this activity's resources.
     */
    protected void updateLocale(final Locale locale) {
        final Locale target = locale != null ? locale : Locale.getDefault();
        // Changes the default for the whole process, so later Locale.getDefault calls and default
        // formatting anywhere use the target.
        Locale.setDefault(target);
        final Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(target);
        // Writes the target into the resources' Configuration and reapplies it with the current
        // display metrics.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    protected void resetToolbar() {
        titleView.setText(null);
        toolbarSubtitle.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);
    }

    protected boolean canNavigateBack() {
        // True while at least one fragment transaction is on the back stack.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    protected void openHealthScreen(final boolean clearBackStack) {
        showHealthBook(clearBackStack);
    }

    /**
     * Hook run when a secondary screen replaces the tabs.
     */
    public void showSecondaryScreen() {
    }

    protected boolean handleCustomScheme(final String providerId) {
        return showNetworkCareMap(providerId);
    }

    protected void setBackArrowVisible(final boolean visible) {
        if (visible) {
            applyToolbarLabelStyle();
        } else {
            // Removes every compound drawable of the label, not just the arrow.
            toolbarLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Logged out: the session is cleared and the app starts again at its launcher screen.
     */
    protected SessionHandler getSessionHandler() {
        return () -> {
            UserSession.clearSession();
            // The launcher activity's intent; new-task plus clear-task drops every activity in the
            // current task, so no logged-in screen stays on the back stack.
            final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        };
    }
}
