/*
 * Lists the user's conversations under a fixed header row for forms. onCreateView inflates the
 * list and adds the header; tapping it replaces this fragment's container with a DocumentsFragment
 * pushed on the back stack. onViewCreated then fetches the conversations and, on success, sets an
 * adapter built by createAdapter, which subclasses can override to change how rows are labelled.
 */
package app.navigation.fragments.messaging;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.henner.xn.R;
import com.selvivan.henner.core.models.messaging.Conversation;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.ApiClient;

import app.demands.DemandType;
import app.demands.DocumentsFragment;
import app.navigation.views.adapters.ItemAdapter;

import java.util.List;

/** The user's demands: the forms entry, then the conversations, listed through {@link #createAdapter}. */
public class MyDemandsFragment extends Fragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_list, container, false);
        listView = view.findViewById(R.id.list);
        // Inflated with the list as parent but not attached, so it gets the list's layout params
        // and can be added as a header.
        TextView forms = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, listView, false);
        forms.setText(DemandType.FORMS.getTitleRes());
        forms.setOnClickListener(v -> getParentFragmentManager().beginTransaction()
                .replace(getId(), new DocumentsFragment(), "documentsFragment").addToBackStack("documentsFragment").commit());
        // The header is added before any adapter is set, as older ListView versions require.
        listView.addHeaderView(forms);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApiClient.getInstance(requireContext()).getConversations(new ApiCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations, String message) {
                // The callback can arrive after the fragment has left its host; with no context,
                // no adapter is built.
                if (getContext() != null) {
                    listView.setAdapter(createAdapter(getContext(), conversations));
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    protected ItemAdapter createAdapter(Context context, List<Conversation> conversationList) {
        return new ItemAdapter<Conversation>(context, conversationList) {
            @Override
            protected String getLabel(Conversation conversation) {
                // Each row is labelled with the conversation's subject.
                return conversation.getSubject();
            }
        };
    }
}
