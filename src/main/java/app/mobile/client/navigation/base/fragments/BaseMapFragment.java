/*
 * Gives map fragments a location-capable GoogleApiClient, a permission round trip and a lookup of
 * the last known position. onCreate builds the client with this fragment as its connection
 * listeners but does not connect it. Subclasses must therefore implement those callbacks, and
 * getCurrentLatLng returns null until the client is connected. Permission answers arrive through
 * the two overridable hooks, both empty here.
 */
package app.mobile.client.navigation.base.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.henner.xn.R;

/**
 * Base of the map screens: the Google API client (location), the location-permission flow and a
 * progress view.
 */
public abstract class BaseMapFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    protected GoogleMap map;
    protected GoogleApiClient apiClient;
    protected View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new GoogleApiClient.Builder(requireContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    protected void attachView(View root) {
        // Must be called with the inflated root that contains pb_map, or progressView stays null.
        progressView = root.findViewById(R.id.pb_map);
    }

    /** Filter for a place autocomplete; none by default. */
    protected AutocompleteFilter createAutocompleteFilter() {
        return null;
    }

    /** Asks for the given permissions; the answer goes to onLocationPermissionGranted/Denied. */
    protected void requestPermissions(String... permissions) {
        // The fixed request code 1 ties the answer to onRequestPermissionsResult below, which
        // ignores answers with any other code.
        requestPermissions(permissions, LOCATION_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Only the first result decides: asking for [coarse, fine] with coarse granted counts
            // as granted even if fine is denied. An empty result counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
            } else {
                onLocationPermissionDenied();
            }
        }
    }

    protected void onLocationPermissionGranted() {
    }

    protected void onLocationPermissionDenied() {
    }

    /** Last known position, or null without permission, connection or fix. */
    protected LatLng getCurrentLatLng() {
        // Checks run in order, so a detached fragment returns null before the permission check
        // needs a context; only coarse location permission is required.
        if (getContext() == null || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || !apiClient.isConnected()) {
            return null;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }
}
