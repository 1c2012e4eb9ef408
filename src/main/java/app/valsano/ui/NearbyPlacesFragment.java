/*
 * Shows a map of places near the device that match the session's first search category, or a
 * default doctor term, plus a card with details of the place whose marker was tapped. Startup runs
 * onCreateView and initViews, which starts an async map load. onMapReady then checks the
 * fine-location permission and, once it is granted, centres on the last known location and calls
 * loadNearbyPlaces. Its search callback fills searchResults, refreshMap rebuilds the markers and
 * placesByMarker, and zoomToMarkers frames them. A marker tap looks the place up in placesByMarker
 * and loads its details, which fillDetails writes into the card and keeps in details for the
 * card's click.
 */
package app.valsano.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.mobile.client.navigation.base.fragments.BaseMapFragment;
import app.mobile.client.navigation.utils.LocationHelper;

import com.selvivan.henner.core.activities.BaseActivity;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.resMed.GoogleDetailsResult;
import com.selvivan.henner.core.models.resMed.GoogleSearchResult;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.NetworkManager;
import com.selvivan.henner.core.network.response.GooglePlaceDetailsResponse;
import com.selvivan.henner.core.network.response.GoogleSearchResponse;
import com.selvivan.henner.core.views.widgets.CustomFontTextView;
import com.selvivan.henner.xn.activities.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.henner.xn.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyPlacesFragment extends BaseMapFragment implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Set once fine-location permission is confirmed in checkLocationPermission; after that,
     * onLocationPermissionGranted only repeats the search instead of redoing the map setup.
     */
    private boolean hasLocationPermission = false;
    /**
     * Stops a second permission dialog while a request is pending; both permission result
     * overrides reset it to false.
     */
    private boolean permissionRequested = false;

    private CustomFontTextView addressText;
    private CustomFontTextView nameText;
    private CustomFontTextView categoryText;
    private CustomFontTextView distanceText;
    private View rootView;

    /**
     * Created empty in initViews and replaced wholesale on each successful nearby search;
     * addSearchMarkers reads it.
     */
    private List<GoogleSearchResult> searchResults;
    /**
     * Maps each marker on the map to the result it was made from, so onMarkerClick can find the
     * place id; it is emptied together with the map's markers in clearMarkers.
     */
    private HashMap<Marker, GoogleSearchResult> placesByMarker;

    /**
     * Last place whose details were loaded; the card click opens it, and showDetails(false) drops
     * it so a hidden card opens nothing.
     */
    private GoogleDetailsResult details;

    /**
     * Does nothing when there are no markers, because LatLngBounds.Builder.build() throws if no
     * point was included. Expects addSearchMarkers to have created placesByMarker already.
     */
    private void zoomToMarkers() {
        if (!placesByMarker.isEmpty()) {
            // Padding in pixels kept between the outermost markers and the edge of the map.
            final int padding = 50;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Map.Entry<Marker, GoogleSearchResult> marker : placesByMarker.entrySet()) {
                builder.include(marker.getKey().getPosition());
            }
            LatLngBounds bounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }

    private void clearMarkers() {
        // map.clear() removes every marker and overlay, and placesByMarker is emptied with it so
        // the lookup never points at removed markers; with no recorded markers nothing is done.
        if (map != null && placesByMarker != null && !placesByMarker.isEmpty()) {
            map.clear();
            placesByMarker.clear();
        }
    }

    private void addSearchMarkers() {
        // Created on the first search; later calls add to it, so clearMarkers has to run first, as
        // refreshMap does.
        if (placesByMarker == null) {
            placesByMarker = new HashMap<>();
        }

        for (GoogleSearchResult place : searchResults) {
            // Needs map, which is only set in onMapReady; each result must carry a geometry with a
            // location.
            LatLng latLng = new LatLng(place.getGeometry().getLocation().getLat(), place.getGeometry().getLocation().getLng());
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .title(place.getName());

            placesByMarker.put(map.addMarker(options), place);
        }

        // Registered again on every call; the newer listener replaces the previous one.
        map.setOnMarkerClickListener(marker -> onMarkerClick(marker));
    }

    private void showDetails(boolean show) {
        nameText.setVisibility(show ? View.VISIBLE : View.GONE);
        addressText.setVisibility(show ? View.VISIBLE : View.GONE);
        // The distance line is shown only when its text differs from the raw distance format
        // string, that is, after fillDetails has formatted a real distance into it.
        distanceText.setVisibility(show && !getString(R.string.network_care_details_distance).equals(distanceText.getText().toString()) ? View.VISIBLE : View.GONE);
        // Hiding the card also forgets the loaded details, so a card click does nothing until new
        // details arrive; showing keeps them.
        details = show ? details : null;
    }

    private void searchFromCurrentLocation() {
        // Null when location services are off or no fix is available; then the camera doesn't move
        // and no search starts.
        LatLng currentLocation = getCurrentLatLng();
        if (currentLocation != null) {
            // Jumps without animation to the user position at zoom 14 before the search results
            // arrive.
            moveCamera(false, currentLocation);
            loadNearbyPlaces();
        }
    }

    /**
     * Only while attached; the progress indicator belongs to the hosting BaseActivity.
     */
    private void setLoading(boolean loading) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setProgressVisible(loading);
        }
    }

    private Location getLastKnownLocation() {
        Location location = null;

        // Only the coarse permission is checked here; without it, both location permissions are
        // requested and null is returned at once.
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // The fused provider returns null when it has no cached fix, for example right after
            // the client connects.
            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            // Retry up to three times, 500 ms apart, while no location is available yet
            if (location == null)
                for (int i = 0; i < 3; i++) {
                    SystemClock.sleep(500);
                    location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    if (location != null)
                        break;
                }
        } else {
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        return location;
    }

    private void checkLocationPermission() {
        if (getContext() != null) {
            // The my-location layer is enabled, but its built-in button is turned off; the
            // layout's button_position starts a new search through onClick.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);

                hasLocationPermission = true;

                searchFromCurrentLocation();
            } else if (!permissionRequested) {
                permissionRequested = true;
                requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
    }

    private void initViews() {
        // Must exist before any search succeeds, since the search callback clears and refills this
        // list.
        searchResults = new ArrayList<GoogleSearchResult>();

        rootView.findViewById(R.id.button_position).setOnClickListener(this);
        rootView.findViewById(R.id.cb_favourite).setVisibility(View.GONE);
        nameText = rootView.findViewById(R.id.cftv_name_carte_ps_cardview);
        categoryText = rootView.findViewById(R.id.cftv_category_carte_ps_cardview);
        addressText = rootView.findViewById(R.id.cftv_address_carte_ps_cardview);
        distanceText = rootView.findViewById(R.id.cftv_distance_carte_ps_cardview);
        RelativeLayout layout = rootView.findViewById(R.id.rl_container_cardview);

        // progressView comes from the base class and stays hidden; loading is shown through the
        // activity via setLoading.
        progressView.setVisibility(View.GONE);

        layout.setOnClickListener(this);
        // The card starts hidden until a marker's details load; the text views above must be bound
        // before this call.
        showDetails(false);

        SupportMapFragment locationMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // The map loads asynchronously, and everything that needs map continues in onMapReady.
        locationMapFragment.getMapAsync(this);
    }

    private boolean onMarkerClick(Marker marker) {
        GoogleSearchResult place = placesByMarker.get(marker);
        if (place != null) {
            // Markers from earlier searches were removed from placesByMarker, so only current
            // results trigger a details request.
            loadPlaceDetails(place.getPlaceId());
        }

        // Returning false keeps the default tap behaviour of the map, which centres on the marker
        // and opens its info window with the title.
        return false;
    }

    private void moveCamera(boolean animate, LatLng position) {
        if (position != null) {
            if (animate) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14.0f));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14.0f));
            }
        }
    }

    private void refreshMap(LatLng position) {
        // Old markers and the card go first; otherwise addSearchMarkers would add to stale
        // entries.
        clearMarkers();
        showDetails(false);
        addSearchMarkers();
        // The search callback follows this with zoomToMarkers, whose camera animation replaces
        // this one when there are markers.
        moveCamera(true, position);
    }

    public void fillDetails(GoogleDetailsResult place) {
        // Stored before the location check, so the card click can open these details even when the
        // early return below skips the rest.
        details = place;
        nameText.setText(place.getName());
        addressText.setText(place.getAddress());

        // With no location, the name and address are already set, but the card's visibility is
        // left unchanged.
        Location lastLocation = getLastKnownLocation();
        if(lastLocation == null)
        {
            Log.e("valsano.googlemaps", "Null lastLocation in fillDetails()");
            return;
        }

        // Same category rule as loadNearbyPlaces: the first session search category, or the
        // default doctor term when there is none.
        if(UserSession.getInstance().getSearchCategories().isEmpty())
            categoryText.setText(getString(R.string.resmed_google_search_term_doctor));
        else
            categoryText.setText(UserSession.getInstance().getSearchCategories().get(0).getValue());

        // distanceTo gives metres, so dividing by 1000 gives kilometres; for example, 1234.5 m
        // becomes 1.2345 km.
        float distance = lastLocation.distanceTo(place.getLocation()) / 1000;

        // Using Float.toString keeps the digits as printed rather than the float's binary
        // expansion; 1.2345 rounds half up at one decimal to 1.2, and 1.25 to 1.3.
        BigDecimal roundedDistance = new BigDecimal(Float.toString(distance)).setScale(1, BigDecimal.ROUND_HALF_UP);
        distanceText.setText(String.format(getString(R.string.network_care_details_distance), roundedDistance.floatValue()));

        // The rounded value is also written onto the result object, matching the displayed text.
        place.setDistance(roundedDistance.floatValue());

        showDetails(true);
    }

    protected LatLng getCurrentLatLng() {
        LatLng position = null;

        // Returns null when detached, when the device location setting is off, or when no fix is
        // found.
        if (getContext() != null) {
            LocationHelper locationHelper = new LocationHelper(getContext());
            if (locationHelper.isLocationEnabled()) {
                Location location = getLastKnownLocation();
                if (location == null) {
                    position = null;
                } else {
                    position = new LatLng(location.getLatitude(), location.getLongitude());
                }
            } else {
                // With location off, the session location is reset, the system location settings
                // are opened and an error toast is shown.
                UserSession.getInstance().resetLocation();
                locationHelper.openLocationSettings();
                Toast.makeText(getContext(), getString(R.string.network_care_error_gps), Toast.LENGTH_LONG).show();
            }
        }

        return position;
    }

    protected void loadNearbyPlaces() {

        // Called for its null check, which also shows the settings prompt when location is off;
        // the location itself is fetched again below.
        if (getCurrentLatLng() != null) {

            ((BaseActivity) getActivity()).setProgressVisible(true);

            Location lastLocation = getLastKnownLocation();

            if(lastLocation == null)
            {
                Log.e("valsano.googlemaps", "Null lastLocation in loadData()");
                return;
            }

            // Sent as a "latitude,longitude" pair, for example 48.85,2.35.
            String currentLocation =
                    lastLocation.getLatitude() +
                            "," +
                            lastLocation.getLongitude();
            String googleKeyword = "";

            if(UserSession.getInstance().getSearchCategories().isEmpty())
                googleKeyword = getString(R.string.resmed_google_search_term_doctor);
            else
                googleKeyword += UserSession.getInstance().getSearchCategories().get(0).getValue();

            // The request carries the location, the session language code and the keyword; the
            // callback runs later, so each branch first checks that the fragment is still
            // attached.
            NetworkManager.getApi(getContext()).searchPlaces(currentLocation,
                    UserSession.getInstance().getLanguageCode(),
                    googleKeyword,
                    new ApiCallback<GoogleSearchResponse<GoogleSearchResult>>() {
                        @Override
                        public void onError(int code, String message) {

                            if (getContext() != null) {
                                setLoading(false);
                                // On failure, the old markers are removed too, so the map shows no
                                // results rather than those of an earlier search.
                                clearMarkers();
                                Toast.makeText(getContext(), getString(R.string.resmed_google_search_no_result), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(GoogleSearchResponse<GoogleSearchResult> response, String message) {

                            if (getActivity() != null) {

                                if (response.getStatus() != null) {
                                    if ("OK".equals(response.getStatus())) {

                                        // Only an OK status replaces the results; the list is
                                        // cleared first so results don't pile up across searches.
                                        searchResults.clear();
                                        searchResults.addAll(response.getResults());

                                        refreshMap(getCurrentLatLng());

                                        zoomToMarkers();
                                    }
                                    else
                                    {
                                        // ZERO_RESULTS shows a toast, and any other non-OK status
                                        // leaves the map as it was; in every case the progress
                                        // indicator is hidden below.
                                        if("ZERO_RESULTS".equals(response.getStatus())) {
                                            Toast.makeText(getContext(), getString(R.string.resmed_google_search_no_result), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                ((BaseActivity) getActivity()).setProgressVisible(false);
                            }


                        }
                    });


        }
    }

    /**
     * reference is the place id from the tapped marker's search result.
     */
    public void loadPlaceDetails(String reference) {

        ((BaseActivity) getActivity()).setProgressVisible(true);

        NetworkManager.getApi(getContext()).getPlaceDetails(reference,
                UserSession.getInstance().getLanguageCode(),
                new ApiCallback<GooglePlaceDetailsResponse<GoogleDetailsResult>>() {
                    @Override
                    public void onError(int code, String message) {

                        if (getContext() != null) {
                            setLoading(false);
                            // A failed details request clears all markers and shows the message
                            // passed to the callback.
                            clearMarkers();
                            Toast.makeText(getContext(), message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(GooglePlaceDetailsResponse<GoogleDetailsResult> response, String message) {

                        if (getActivity() != null) {

                            if (response.getStatus() != null) {
                                // Only an OK status fills the card; other statuses just hide the
                                // progress indicator.
                                if ("OK".equals(response.getStatus())) {
                                    fillDetails(response.getResult());

                                }
                            }
                            ((BaseActivity) getActivity()).setProgressVisible(false);
                        }


                    }
                });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_position:
                // Searches only with a current position; the search callback then recentres the
                // map through refreshMap.
                LatLng myLatLng = getCurrentLatLng();

                if (myLatLng != null) {
                    loadNearbyPlaces();
                }
                break;
            case R.id.rl_container_cardview:
                // details is null until a details request succeeds, and again after
                // showDetails(false), so the click is ignored then.
                if (details != null) {
                    ((MainActivity) getContext()).showResMedGoogleDetails(details);
                }
                break;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A connected location client also triggers the permission request; permissionRequested
        // prevents a second dialog if onMapReady already asked.
        if (getContext() != null && !permissionRequested) {
            permissionRequested = true;
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    protected AutocompleteFilter createAutocompleteFilter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_carte_ps, container, false);

        super.attachView(rootView);

        initViews();

        return rootView;
    }

    @Override
    public void onPause() {
        // Markers and the card are dropped on pause, so the map stays empty after returning until
        // the next search.
        clearMarkers();
        showDetails(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().invalidateOptionsMenu();

        ((MainActivity) getActivity()).setScreenTitle(getString(R.string.resmed_google_map_title));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected only while the fragment is started; onMapReady also connects it
        // when the map arrives.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onLocationPermissionGranted() {
        // Ends the pending request so that later checks may ask again.
        permissionRequested = false;
        if (getContext() != null) {
            // When permission was already set up, only the search is repeated; otherwise
            // checkLocationPermission enables the my-location layer first and then searches.
            if (hasLocationPermission) {
                searchFromCurrentLocation();
            } else {
                checkLocationPermission();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before anything else, since every marker and camera method uses map.
        map = googleMap;
        apiClient.connect();

        checkLocationPermission();
    }

    @Override
    protected void onLocationPermissionDenied() {
        // Clears the pending flag and shows the location_permission message as a toast.
        permissionRequested = false;
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.location_permission, Toast.LENGTH_LONG).show();
        }
    }
}
