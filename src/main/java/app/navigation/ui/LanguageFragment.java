/*
 * Bare Fragment that keeps one fromAccount flag, written only through its setter.
 */
package app.navigation.ui;

import androidx.fragment.app.Fragment;

public class LanguageFragment extends Fragment {

    private boolean fromAccount;

    public void setFromAccount(boolean fromAccount) {
        this.fromAccount = fromAccount;
    }
}
