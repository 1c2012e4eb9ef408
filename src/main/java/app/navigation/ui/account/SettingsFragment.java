/*
 * Declares an empty Fragment subclass; every behaviour is inherited from Fragment unchanged.
 */
package app.navigation.ui.account;

import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {
}
