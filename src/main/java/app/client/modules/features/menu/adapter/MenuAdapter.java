/*
 * Shows the menu entries as plain text rows and turns a tap into navigation for the tapped entry.
 * Binding captures each row's DocumentType in its click listener. open() then casts the adapter's
 * context to BaseActivity and does one of two things. It either fetches the pass rates through
 * ApiClient and swaps in a rates fragment, or asks the activity for the network-care or TP-card
 * screen. The context given to the constructor must therefore be a BaseActivity, or the first tap
 * fails with ClassCastException.
 */
package app.client.modules.features.menu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selvivan.henner.core.activities.BaseActivity;
import com.selvivan.henner.core.models.DocumentType;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.ApiClient;

import app.beneficiary.rates.BeneficiaryRatesFragment;
import app.beneficiary.rates.HennerPassRates;
import app.navigation.ResourceId;
import app.navigation.util.AppPreferences;

import java.util.List;

/** The login menu: one row per entry; a tap opens the entry's screen. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

    private final Context context;
    private final List<DocumentType> items;

    public MenuAdapter(Context context, List<DocumentType> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is a single TextView, so the cast holds and the holder
        // keeps that view as its title.
        return new Holder((TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DocumentType type = items.get(position);
        holder.title.setText(type.getTitleRes());
        // Holders are recycled, so the listener is set again on every bind; the lambda keeps the
        // entry bound at this position, not the holder.
        holder.title.setOnClickListener(v -> open(type));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Henner pass: its rates from the server; network care: the categories; TP card: the saved card; login: the form already shown. */
    private void open(DocumentType type) {
        BaseActivity activity = (BaseActivity) context;
        switch (type) {
            case HENNER_PASS:
                ApiClient.getInstance(activity).getHennerPassRates(AppPreferences.getHennerPassCode(), new ApiCallback<HennerPassRates>() {
                    @Override
                    public void onSuccess(HennerPassRates data, String message) {
                        Bundle args = new Bundle();
                        // HennerPassRate must be Parcelable for this call; the list and the column
                        // count reach the fragment under these two keys.
                        args.putParcelableArrayList("beneficiaryRatesKey", data.getRates());
                        args.putInt("colsNumber", data.getColsNumber());
                        Fragment fragment = new BeneficiaryRatesFragment();
                        fragment.setArguments(args);
                        // The same name serves as tag and back-stack entry, so Back pops the rates
                        // fragment. commitAllowingStateLoss avoids the IllegalStateException that
                        // commit() throws when the answer arrives after the activity saved its
                        // state.
                        activity.getSupportFragmentManager().beginTransaction().replace(ResourceId.fragmentContainer, fragment, "beneficiaryRatesFragment")
                                .addToBackStack("beneficiaryRatesFragment").commitAllowingStateLoss();
                    }

                    @Override
                    public void onError(int code, String message) {
                        activity.showErrorDialog(message);
                    }
                });
                break;
            case NETWORK_CARE:
                activity.showNetworkCareCategories(0);
                break;
            case TP_CARD:
                activity.showTpCard();
                break;
            default:
                break;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
