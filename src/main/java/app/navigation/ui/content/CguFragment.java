/*
 * Declares an empty Fragment subclass; every behaviour is inherited from Fragment unchanged.
 */
package app.navigation.ui.content;

import androidx.fragment.app.Fragment;

public class CguFragment extends Fragment {
}
