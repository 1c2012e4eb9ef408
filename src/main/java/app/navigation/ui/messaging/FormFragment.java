/*
 * Declares an empty Fragment subclass; every behaviour is inherited from Fragment unchanged.
 */
package app.navigation.ui.messaging;

import androidx.fragment.app.Fragment;

public class FormFragment extends Fragment {
}
