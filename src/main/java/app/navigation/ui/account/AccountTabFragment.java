/*
 * Bare Fragment that exposes a public reloadData which does nothing when called.
 */
package app.navigation.ui.account;

import androidx.fragment.app.Fragment;

public class AccountTabFragment extends Fragment {

    /**
     * The tab shows no data of its own yet, so there is nothing to load again.
     */
    public void reloadData() {
    }
}
