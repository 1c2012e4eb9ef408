/*
 * Adds nothing to Fragment: it defines no view, no arguments and no lifecycle overrides.
 */
package app.navigation.ui.cookie;

import androidx.fragment.app.Fragment;

public class CookiePersonalizationFragment extends Fragment {
}
