/*
 * Adds nothing to Fragment: it defines no view, no arguments and no lifecycle overrides.
 */
package app.navigation.ui.refund;

import androidx.fragment.app.Fragment;

public class DispatchedCaresFragment extends Fragment {
}
