/*
 * Declares an empty Fragment subclass; every behaviour is inherited from Fragment unchanged.
 */
package app.navigation.ui.health;

import androidx.fragment.app.Fragment;

public class VaccineFragment extends Fragment {
}
