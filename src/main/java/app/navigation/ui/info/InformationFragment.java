/*
 * Adds nothing to Fragment: it defines no view, no arguments and no lifecycle overrides.
 */
package app.navigation.ui.info;

import androidx.fragment.app.Fragment;

public class InformationFragment extends Fragment {
}
