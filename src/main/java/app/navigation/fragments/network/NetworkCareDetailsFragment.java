/*
 * Shows a care professional's name and address with go, call and favourite actions. The details
 * come from one of two places. setPartner, called before the view is created, wraps a
 * ResMedPartner in a NetworkCare and keeps the partner as the favourite item. Otherwise the
 * networkCareDetailsFragment argument serves as both the details and the favourite. onClick
 * reports the tapped view id to onActionTracked before acting, and the favourite box adds or
 * removes the stored item in the UserSession favourites.
 */
package app.navigation.fragments.network;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.henner.xn.R;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.networkCare.NetworkCare;
import com.selvivan.henner.core.models.resMed.ResMedPartner;

/**
 * Details of a care professional (the NetworkCare argument "networkCareDetailsFragment", or a
 * ResMed partner given through setPartner) with go, call and favourite actions, each reported to
 * onActionTracked.
 */
public class NetworkCareDetailsFragment extends Fragment implements View.OnClickListener {
    private NetworkCare details;
    /** The item stored in the favourites: the partner, or the NetworkCare itself. */
    private Object favourite;

    public void setPartner(ResMedPartner partner) {
        // A null partner clears both fields, so the argument is used instead when the view is
        // created.
        details = partner == null ? null : new NetworkCare(partner);
        favourite = partner;
    }

    public NetworkCare getDetails() {
        return details;
    }

    protected void onActionTracked(int viewId) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_care_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A partner set through setPartner wins; the argument is read only when no partner was
        // set.
        if (details == null && getArguments() != null) {
            details = getArguments().getParcelable("networkCareDetailsFragment");
            favourite = details;
        }
        if (details == null) {
            // Without details the views keep their layout defaults and get no click listener, so
            // onClick never runs with null details.
            return;
        }
        ((TextView) view.findViewById(R.id.cftv_carte_ps_detail_name)).setText(details.getName());
        ((TextView) view.findViewById(R.id.cftv_carte_ps_detail_address)).setText(details.getAddress());
        view.findViewById(R.id.rl_carte_ps_detail_go).setOnClickListener(this);
        view.findViewById(R.id.rl_carte_ps_detail_call).setOnClickListener(this);
        CheckBox favouriteBox = view.findViewById(R.id.cb_favourite);
        // The box starts checked only when the session already holds the stored favourite item.
        favouriteBox.setChecked(UserSession.getInstance().containsFavorite(favourite));
        favouriteBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onActionTracked(v.getId());
        if (v.getId() == R.id.rl_carte_ps_detail_go) {
            // A geo URI centred on 0,0 with the encoded address as its query lets a map app search
            // for the address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(details.getAddress()))));
        } else if (v.getId() == R.id.rl_carte_ps_detail_call) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.tel, details.getContact().getPhoneNumber()))));
        } else if (((CheckBox) v).isChecked()) {
            UserSession.getInstance().addFavorite(favourite);
        } else {
            UserSession.getInstance().removeFavorite(favourite);
        }
    }
}
