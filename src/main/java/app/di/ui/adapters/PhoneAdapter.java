/*
 * Labels each conversation row with its subject through ItemAdapter and makes every row start the
 * fragment's phone call.
 */
package app.di.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selvivan.henner.core.models.messaging.Conversation;

import app.demands.PhoneDialFragment;
import app.navigation.views.adapters.ItemAdapter;

import java.util.List;

/** Conversations whose rows call the contract's phone line through the fragment. */
public class PhoneAdapter extends ItemAdapter<Conversation> {

    private final PhoneDialFragment fragment;

    public PhoneAdapter(Context context, List<Conversation> conversations, PhoneDialFragment fragment) {
        super(context, conversations);
        this.fragment = fragment;
    }

    @Override
    protected String getLabel(Conversation conversation) {
        return conversation.getSubject();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener ignores position and item, so every row triggers the same dialPhone() call;
        // it is set again on each getView because rows are reused.
        view.setOnClickListener(v -> fragment.dialPhone());
        return view;
    }
}
