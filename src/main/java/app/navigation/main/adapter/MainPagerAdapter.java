/*
 * Serves a fixed array of page fragments to a pager: the count is the array length, and position n
 * always returns the same n-th instance. The array is kept as passed, and getFragments returns
 * that same array.
 */
package app.navigation.main.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The main tabs, in order: home, refunds, network care, health, account.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public MainPagerAdapter(final FragmentManager manager, final Fragment... fragments) {
        // With this behaviour only the current page reaches the resumed state and the others stop
        // at started, so an onResume reload runs when a page becomes current, not for every page
        // the pager keeps alive.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    public Fragment[] getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        return fragments[position];
    }
}
