/*
 * Empty Fragment subclass with no fields, overrides or lifecycle code of its own.
 */
package app.navigation.ui.content;

import androidx.fragment.app.Fragment;

public class GdprCharterWebViewFragment extends Fragment {
}
