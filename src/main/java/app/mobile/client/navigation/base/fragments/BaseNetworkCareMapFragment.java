/*
 * Puts one map marker on each partner of the session's ResMed response, and fills a bottom card
 * with the name and address of the tapped partner. onCreateView binds the card views and hides the
 * progress view, favourite box and distance, then calls showMap. When the arguments carry a
 * networkCareCategory city, showMap stores it as the last search text and runs searchResMed before
 * asking for the map; otherwise it asks for the map at once. onMapReady rebuilds every marker from
 * the session. The location client connects in onStart and disconnects in onStop, and onConnected
 * asks for location permission when it is missing.
 */
package app.mobile.client.navigation.base.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.henner.xn.R;
import com.selvivan.henner.core.activities.BaseActivity;
import com.selvivan.henner.core.models.GenericKeyValueItem;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.resMed.ResMedPartner;

import java.util.HashMap;
import java.util.Map;

import app.navigation.ui.networkcare.NetworkCareCategoriesFragment;

/**
 * Map of the session's ResMed partners, one marker each; a tapped marker fills the bottom card.
 * Opened with a city, it searches that city's partners first.
 */
public class BaseNetworkCareMapFragment extends BaseMapFragment implements View.OnClickListener, OnMapReadyCallback {
    protected int displayMode;

    /**
     * Lets the marker click listener find the partner behind a marker. It is cleared along with
     * the map in onMapReady, so it only holds markers that are currently drawn.
     */
    private final Map<Marker, ResMedPartner> partnersByMarker = new HashMap<>();
    /**
     * The partner of the last tapped marker. It is null until the first tap and keeps its value
     * when onMapReady rebuilds the markers.
     */
    private ResMedPartner selectedItem;
    private View card;
    private TextView nameText;
    private TextView addressText;

    protected void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    protected Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the network_care_map menu never
        // shows.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_carte_ps, container, false);
        attachView(root);
        progressView.setVisibility(View.GONE);
        root.findViewById(R.id.button_position).setOnClickListener(this);
        root.findViewById(R.id.cb_favourite).setVisibility(View.GONE);
        root.findViewById(R.id.cftv_distance_carte_ps_cardview).setVisibility(View.GONE);
        nameText = root.findViewById(R.id.cftv_name_carte_ps_cardview);
        addressText = root.findViewById(R.id.cftv_address_carte_ps_cardview);
        card = root.findViewById(R.id.rl_container_cardview);
        card.setOnClickListener(this);
        // The card stays hidden until a marker tap fills it and makes it visible.
        card.setVisibility(View.GONE);
        // Map loading starts only after the card views are bound, because the click listener set
        // in onMapReady writes to nameText, addressText and card.
        showMap();
        return root;
    }

    /** showNetworkCare hands the shown instance a new city without building its view again: that city is shown too. */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Before the view exists, onCreateView calls showMap itself, so only a fragment already on
        // screen reloads here.
        if (getView() != null) {
            showMap();
        }
    }

    private void showMap() {
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // The city is read from the current arguments on each call, so a city passed later through
        // setArguments is used.
        final GenericKeyValueItem city = getArguments() != null ? getArguments().getParcelable("networkCareCategory") : null;
        if (city != null) {
            // Opened for a city (showNetworkCare): the partners of that city are searched first.
            UserSession.getInstance().setLastSearchText(city.getValue());
            // The map is requested only from the search callback, so onMapReady reads the
            // session's partners after searchResMed has called back.
            NetworkCareCategoriesFragment.searchResMed((BaseActivity) getActivity(), () -> mapFragment.getMapAsync(this));
        } else {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.network_care_map, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so the client stays connected only while the
        // fragment is started.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnects before the superclass stop, the reverse of the order used in onStart.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // A map shown again (same map fragment, new city): the markers of the earlier search go.
        map.clear();
        partnersByMarker.clear();
        // The bounds grow to include every partner position, and their centre becomes the camera
        // target.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (ResMedPartner partner : UserSession.getInstance().getResMedResponse().getPartners()) {
            LatLng position = new LatLng(partner.getLatitude(), partner.getLongitude());
            partnersByMarker.put(map.addMarker(new MarkerOptions().position(position).title(partner.getName())), partner);
            bounds.include(position);
        }
        // LatLngBounds.Builder.build throws when nothing was included, so the camera moves only
        // when at least one marker was added. For example, partners at latitudes 48.0 and 49.0
        // give a centre latitude of 48.5, shown at zoom 10.
        if (!partnersByMarker.isEmpty()) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.build().getCenter(), 10.0f));
        }
        // Returning false keeps the map's default tap behaviour as well: the camera moves to the
        // marker and its title window opens.
        map.setOnMarkerClickListener(marker -> {
            selectedItem = partnersByMarker.get(marker);
            nameText.setText(selectedItem.getName());
            addressText.setText(selectedItem.getAddress());
            card.setVisibility(View.VISIBLE);
            return false;
        });
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Only the fine location grant is checked. When it is missing, both fine and coarse
        // location are requested.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }

    @Override
    public void onClick(View v) {
    }
}
