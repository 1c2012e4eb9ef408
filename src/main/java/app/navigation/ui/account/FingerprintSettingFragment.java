/*
 * Empty Fragment subclass with no fields, overrides or lifecycle code of its own.
 */
package app.navigation.ui.account;

import androidx.fragment.app.Fragment;

public class FingerprintSettingFragment extends Fragment {
}
