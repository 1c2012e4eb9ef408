/*
 * A Fragment whose reload does nothing, so calling it never has any effect.
 */
package com.selvivan.henner.core.ui.refund.list;

import androidx.fragment.app.Fragment;

public class RefundListFragment extends Fragment {

    /**
     * The tab shows no list of its own yet, so there is nothing to load again.
     */
    public void reload() {
    }
}
