/*
 * An empty Fragment subclass with no layout or behavior of its own.
 */
package com.selvivan.henner.core.fragments.packageconsumption;

import androidx.fragment.app.Fragment;

public class GuaranteeDocumentViewerFragment extends Fragment {
}
