/*
 * Shows one RecyclerView list mixing networks, partners and a footer marker. getItemViewType picks
 * out the footer, onCreateViewHolder chooses its layout, and onBindViewHolder fills network and
 * partner rows from the same item_partner layout. Taps go to the PartnerClickListener, which must
 * be set before a call button or partner row is tapped, or the tap throws NullPointerException.
 */
package app.mobile.client.di.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.henner.xn.R;
import com.selvivan.henner.core.models.resMed.ResMedDataNetwork;
import com.selvivan.henner.core.models.resMed.ResMedPartner;

import app.mobile.client.di.items.NetworkCareFooter;
import app.mobile.client.navigation.views.adapters.listeners.PartnerClickListener;

import java.util.List;

/**
 * Rows for a ResMedDataNetwork (name, phone in txvTelephone), a NetworkCareFooter, or a
 * ResMedPartner (name, phone in txvPhoneNo). Only partner rows report item clicks.
 */
public class PartnerAdapter extends RecyclerView.Adapter<PartnerAdapter.Holder> {
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final List<Object> items;
    private PartnerClickListener partnerClickListener;

    public PartnerAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setPartnerClickListener(PartnerClickListener partnerClickListener) {
        this.partnerClickListener = partnerClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: [network, partner, footer] gives types 0, 0, 1; every non-footer item shares
        // type 0 and so the same layout.
        return items.get(position) instanceof NetworkCareFooter ? TYPE_FOOTER : 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(viewType == TYPE_FOOTER ? R.layout.item_partner_footer : R.layout.item_partner, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        Object item = items.get(position);
        if (item instanceof NetworkCareFooter) {
            // Footer rows get no text and no listeners.
            return;
        }
        final View row = holder.itemView;
        TextView telephone = row.findViewById(R.id.txvTelephone);
        TextView phoneNo = row.findViewById(R.id.txvPhoneNo);
        final String name;
        // A non-footer item that is not a ResMedDataNetwork is cast to ResMedPartner, so the list
        // may hold only these three types.
        if (item instanceof ResMedDataNetwork) {
            name = ((ResMedDataNetwork) item).getName();
            telephone.setText(((ResMedDataNetwork) item).getPhoneNumber());
            // Both phone views and the row listener are reset on each bind because a recycled row
            // may last have shown the other item type.
            phoneNo.setText(null);
            row.setOnClickListener(null);
        } else {
            name = ((ResMedPartner) item).getName();
            telephone.setText(null);
            phoneNo.setText(((ResMedPartner) item).getPhoneNumber());
            row.setOnClickListener(v -> partnerClickListener.onItemClick(position, row));
        }
        ((TextView) row.findViewById(R.id.txvName)).setText(name);
        // The call button is wired for both kinds of row and receives the name bound here.
        row.findViewById(R.id.txvCall).setOnClickListener(v -> partnerClickListener.onCallClick(position, row, name));
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
