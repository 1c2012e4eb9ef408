/*
 * Lists the care partners held in the session's ResMed response, with a header summarising the
 * search and a menu entry for switching to the map. buildPartnerList puts the network entry first
 * (its data if it has a name, otherwise the network partner), then a footer when there are
 * non-network partners, then those partners. The adapter, its click listener and the header count
 * each work on lists built this way. When fewer than three results are counted, the header can
 * also offer a button that opens the nearby-places map.
 */
package app.valsano.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mobile.client.di.items.NetworkCareFooter;
import app.mobile.client.di.ui.adapters.PartnerAdapter;
import app.mobile.client.navigation.base.fragments.BaseNetworkCareListFragment;
import app.navigation.util.tracking.AnalyticsAction;
import app.navigation.util.tracking.AnalyticsCategory;
import app.navigation.util.tracking.AnalyticsScreen;
import app.navigation.util.tracking.AnalyticsTracker;
import app.mobile.client.navigation.views.adapters.listeners.PartnerClickListener;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.resMed.PartnerType;
import com.selvivan.henner.core.models.resMed.ResMedDataNetwork;
import com.selvivan.henner.core.models.resMed.ResMedPartner;
import com.selvivan.henner.core.views.widgets.CustomFontTextView;
import com.selvivan.henner.core.views.widgets.LoaderButton;
import com.selvivan.henner.xn.activities.MainActivity;
import com.henner.xn.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkCareListFragment extends BaseNetworkCareListFragment {

    private List<Object> buildPartnerList() {
        List<Object> partners = new ArrayList<>();

        // Network data wins over the network partner, so at most one network row is added.
        ResMedPartner networkPartner = getNetworkPartner();
        ResMedDataNetwork networkData = getNetworkData();

        if (networkData != null) {
            partners.add(networkData);
        } else if (networkPartner != null) {
            partners.add(networkPartner);
        }

        // Example: a named network and two partners of other types give [network data, footer,
        // partner, partner]; with no other partners there is no footer.
        if (!getNonNetworkPartners().isEmpty()) {
            partners.add(new NetworkCareFooter());
        }

        // Leaves out every partner typed NETWORK.
        for (ResMedPartner partner : UserSession.getInstance().getResMedResponse().getPartners()) {
            if (partner.getType() != PartnerType.NETWORK) {
                partners.add(partner);
            }
        }

        return partners;
    }

    /**
     * Same filter as the tail of buildPartnerList, returned as a typed list for emptiness checks.
     */
    private List<ResMedPartner> getNonNetworkPartners() {
        List<ResMedPartner> nonNetworkPartners = new ArrayList<>();

        for (ResMedPartner partner : UserSession.getInstance().getResMedResponse().getPartners()) {
            if (partner.getType() != PartnerType.NETWORK) {
                nonNetworkPartners.add(partner);
            }
        }

        return nonNetworkPartners;
    }

    private void bindHeader(View layout) {
        UserSession session = UserSession.getInstance();

        TextView resultText = layout.findViewById(R.id.ctv_result);
        TextView areaText = layout.findViewById(R.id.ctv_area);

        // When a city and a country are set, the area format combines them. Otherwise only the
        // country name is shown, or the city when no country is set.
        areaText.setText(session.getLastSearchText() != null && session.getCountry() != null ? getString(R.string.network_resmed_area, session.getLastSearchText(), session.getCountry().getValue()) : session.getCountry() != null ? session.getCountry().getValue() : session.getLastSearchText());

        // Counts only partner rows, skipping the footer and the network data row, so a network
        // partner row is counted; for the example in buildPartnerList the count is 2.
        int resultsCount = 0;

        for (Object partnerObj : buildPartnerList()) {
            if (!(partnerObj instanceof NetworkCareFooter) && !(partnerObj instanceof ResMedDataNetwork)) {
                resultsCount++;
            }
        }

        // For zero results, quantity 1 selects the plural form while 0 is still the number
        // formatted into the text.
        resultText.setText(getResources().getQuantityString(R.plurals.ctv_results_count, resultsCount == 0 ? 1 : resultsCount, resultsCount));

        CustomFontTextView foundLookingForText = layout.findViewById(R.id.cftv_found_looking_for);
        LoaderButton gMapButton = layout.findViewById(R.id.lb_google_map);

        // Example: 2 results and no network in the response shows the map prompt; 2 results with a
        // network and no non-network partners hides it; 3 or more always hide it.
        if (resultsCount < 3 && (UserSession.getInstance().getResMedResponse().getNetwork() == null || !getNonNetworkPartners().isEmpty())) {
            foundLookingForText.setVisibility(View.VISIBLE);

            gMapButton.setVisibility(View.VISIBLE);
            gMapButton.setOnClickListener(v -> onShowMapClick(v));
        } else {
            foundLookingForText.setVisibility(View.GONE);

            gMapButton.setVisibility(View.GONE);
        }
    }

    private void onShowMapClick(final View v) {
        ((MainActivity) getActivity()).showResMedGoogleMap();
    }

    protected ResMedDataNetwork getNetworkData() {
        ResMedDataNetwork data = UserSession.getInstance().getResMedResponse().getNetwork();

        // A network without a name counts as absent, so buildPartnerList falls back to the network
        // partner.
        if (data != null && data.getName() != null) {
            return data;
        }

        return null;
    }

    @Override
    protected PartnerAdapter createAdapter() {
        // The listener below captures this same list that the adapter receives, so a click
        // position indexes the row that was clicked.
        final List<Object> partners = buildPartnerList();
        PartnerAdapter adapter = new PartnerAdapter(getContext(), partners);

        adapter.setPartnerClickListener(new PartnerClickListener() {
            @Override
            public void onCallClick(int position, View view, String partnerName) {
                // A partner row with a phone number is called directly; a partner without one does
                // nothing.
                if (!(partners.get(position) instanceof ResMedDataNetwork) && ((ResMedPartner) partners.get(position)).getPhoneNumber() != null) {
                    callPartnerPhone(partnerName, ((ResMedPartner) partners.get(position)).getPhoneNumber());
                } else {
                    // For a network row, the number is read from the row's text, txvTelephone
                    // first and then txvPhoneNo; nothing happens when both are blank.
                    if (partners.get(position) instanceof ResMedDataNetwork) {
                        TextView telephoneTxv = view.findViewById(R.id.txvTelephone);
                        TextView phoneNoTxv = view.findViewById(R.id.txvPhoneNo);

                        if (telephoneTxv != null && StringUtils.isNotBlank(telephoneTxv.getText().toString())) {
                            callNetworkPhone(partnerName, telephoneTxv.getText().toString());
                        } else if (phoneNoTxv != null && StringUtils.isNotBlank(phoneNoTxv.getText().toString())) {
                            callNetworkPhone(partnerName, phoneNoTxv.getText().toString());
                        }

                    }
                }
            }

            @Override
            public void onItemClick(int position, View view) {
                // Each opening of details is tracked as a partner click on the details screen
                // before navigating.
                AnalyticsTracker.trackEvent(getContext(),
                        AnalyticsCategory.NetworkCarePartners.getValue(),
                        AnalyticsAction.Click.getValue(),
                        AnalyticsScreen.NetworkCareProDetails.getValue());

                ((MainActivity) getContext()).showResMedDetails((ResMedPartner) partners.get(position));

            }

            @Override
            public void onItemSelected(int position) {

            }
        });

        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_resmed, container, false);

        super.attachView(layout);

        // Display mode 3 is the same value NetworkCareMapFragment sets and checks.
        setDisplayMode(3);

        initAdapterView();

        // The empty view is hidden whatever the list contains.
        getEmptyView().setVisibility(View.GONE);

        // Runs after attachView and initAdapterView, and builds its own partner list to count.
        bindHeader(layout);

        UserSession session = UserSession.getInstance();

        // The options menu is enabled only when the session country has the map enabled.
        if(session.getCountry() != null && session.getCountry().isMapEnabled())
            setHasOptionsMenu(true);

        return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The switch to the partner map is tracked first; other item ids go to the base class.
            case R.id.map: {
                AnalyticsTracker.trackEvent(getContext(),
                        AnalyticsCategory.NetworkCarePartners.getValue(),
                        AnalyticsAction.Click.getValue(),
                        AnalyticsScreen.NetworkCareMap.getValue());

                ((MainActivity) getActivity()).showResMedMap();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
