/*
 * Empty Fragment subclass with no fields, overrides or lifecycle code of its own.
 */
package app.navigation.ui.messaging;

import androidx.fragment.app.Fragment;

public class MessagingAttachmentFragment extends Fragment {
}
