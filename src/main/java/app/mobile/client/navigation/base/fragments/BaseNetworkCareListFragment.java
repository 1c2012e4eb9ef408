/*
 * Base for fragments that list care partners in a RecyclerView. A subclass passes its inflated
 * root to attachView, then calls initAdapterView, which sets a vertical linear layout and the
 * adapter returned by createAdapter. getNetworkPartner reads the partner list held by the shared
 * UserSession. The call helpers log an analytics event before opening the dialer, and the options
 * menu is inflated from network_care_list.
 */
package app.mobile.client.navigation.base.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.henner.xn.R;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.resMed.PartnerType;
import com.selvivan.henner.core.models.resMed.ResMedPartner;

import app.navigation.util.tracking.AnalyticsAction;
import app.navigation.util.tracking.AnalyticsCategory;
import app.navigation.util.tracking.AnalyticsTracker;

/**
 * List of care partners with an empty view, call helpers and a menu item to the map.
 */
public abstract class BaseNetworkCareListFragment extends Fragment {
    protected int displayMode;

    private RecyclerView listView;
    private View emptyView;

    protected abstract RecyclerView.Adapter<?> createAdapter();

    /**
     * Must run before initAdapterView and getEmptyView, which read the two views found here; both
     * stay null until this runs.
     */
    protected void attachView(View root) {
        listView = root.findViewById(R.id.rv_partners);
        emptyView = root.findViewById(R.id.ctv_empty);
    }

    protected void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * createAdapter is called on every run, so calling this again installs a new adapter in place
     * of the old one.
     */
    protected void initAdapterView() {
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(createAdapter());
    }

    protected View getEmptyView() {
        return emptyView;
    }

    /** The session's partner of type NETWORK, or null. */
    protected ResMedPartner getNetworkPartner() {
        // Returns the first NETWORK partner in list order and ignores any later one; an empty list
        // gives null.
        for (ResMedPartner partner : UserSession.getInstance().getResMedResponse().getPartners()) {
            if (partner.getType() == PartnerType.NETWORK) {
                return partner;
            }
        }
        return null;
    }

    protected void callPartnerPhone(String partnerName, String phone) {
        // The event is logged first. ACTION_DIAL only fills in the dialer with the number, so no
        // call permission is needed.
        AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.NetworkCarePartners.getValue(), AnalyticsAction.Call.getValue(), partnerName);
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.tel, phone))));
    }

    protected void callNetworkPhone(String partnerName, String phone) {
        // Takes the same path as a partner call, so it logs the same analytics category and
        // action.
        callPartnerPhone(partnerName, phone);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.network_care_list, menu);
    }
}
