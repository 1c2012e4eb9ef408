/*
 * Bare Fragment that adds only canLeave, which returns true whatever the screen's state.
 */
package app.navigation.ui;

import androidx.fragment.app.Fragment;

public class AttachmentFragment extends Fragment {

    /**
     * Nothing is pending on this screen, so back may always leave it.
     */
    public boolean canLeave() {
        return true;
    }
}
