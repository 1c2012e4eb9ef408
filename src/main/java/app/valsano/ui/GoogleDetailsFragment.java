/*
 * Shows one place's details from a GoogleDetailsResult passed in the arguments, with a map marker
 * at its location. onViewCreated reads the details, fills the text views and hides the rows for a
 * missing type, website, opening hours or phone. It also registers this fragment for the
 * asynchronous map callback. The go row opens directions. The call row and the phone text ask for
 * CALL_PHONE, and a grant places a call to the details' phone number through onPermissionsGranted.
 */
package app.valsano.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.resMed.GoogleDetailsResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.henner.xn.R;

import app.navigation.fragments.BaseFragment;
import app.navigation.utils.IntentUtils;

public class GoogleDetailsFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Set only in onViewCreated from the arguments. onClick, onMapReady, openWebsite and
     * onPermissionsGranted read it without a null check.
     */
    private GoogleDetailsResult details;

    private void openWebsite(final View view) {
        startActivity(IntentUtils.createBrowserIntent(details.getWebsite()));
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.rl_google_detail_go:
                // Directions are requested with the place's latitude and longitude.
                openDirections(details.getLocation().getLatitude(), details.getLocation().getLongitude());
                break;
            case R.id.rl_google_detail_call:
            // The phone text reaches this case only when a phone number exists, because its
            // listener is registered only in that branch.
            case R.id.cftv_google_detail_phone:
                // A grant continues in onPermissionsGranted; a denial does nothing.
                askPermissions(Manifest.permission.CALL_PHONE);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_google_detail, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() != null) {
            final TextView detailsName = getView().findViewById(R.id.cftv_google_detail_name);
            final TextView detailsSpeciality = getView().findViewById(R.id.cftv_google_detail_speciality);
            final TextView detailsAddress = getView().findViewById(R.id.cftv_google_detail_address);
            final TextView detailsDistance = getView().findViewById(R.id.cftv_google_detail_distance);
            final TextView detailsPhone = getView().findViewById(R.id.cftv_google_detail_phone);
            final TextView detailsWebsite = getView().findViewById(R.id.cftv_google_website);
            final TextView detailsType = getView().findViewById(R.id.cftv_google_type);
            final TextView detailsOpenClose = getView().findViewById(R.id.cftv_google_open_close);
            getView().findViewById(R.id.rl_google_detail_go).setOnClickListener(this);
            getView().findViewById(R.id.rl_google_detail_call).setOnClickListener(this);

            // The map is a child fragment, and getMapAsync calls onMapReady later, once the map is
            // available.
            final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_details);
            mapFragment.getMapAsync(this);

            final Bundle bundle = getArguments();
            if (bundle != null) {
                // The details are read from the arguments under the key
                // "ResMedGoogleDetailsFragment"; with no arguments, details stays null and nothing
                // below is filled.
                details = bundle.getParcelable("ResMedGoogleDetailsFragment");
            }

            if (details != null) {
                detailsName.setText(details.getName());
                // The speciality label comes from the first of the session's search categories.
                // When that list is empty, it falls back to the doctor search term.
                if (UserSession.getInstance().getSearchCategories().isEmpty()) {
                    detailsSpeciality.setText(getString(R.string.resmed_google_search_term_doctor));
                } else {
                    detailsSpeciality.setText(UserSession.getInstance().getSearchCategories().get(0).getValue());
                }
                // Only the exact empty string hides the type. Otherwise the first letter is
                // upper-cased, so "hospital" becomes "Hospital".
                if ("".equals(details.getType())) {
                    detailsType.setVisibility(View.GONE);
                } else {
                    detailsType.setText(details.getType().substring(0, 1).toUpperCase() + details.getType().substring(1));
                }
                // Only null hides the website row; an empty but non-null website is still shown
                // and clickable.
                if (details.getWebsite() == null) {
                    detailsWebsite.setVisibility(View.GONE);
                } else {
                    detailsWebsite.setText(details.getWebsite());
                    detailsWebsite.setOnClickListener(v -> openWebsite(v));
                }
                if (details.getOpeningHours() == null) {
                    detailsOpenClose.setVisibility(View.GONE);
                } else {
                    // The row shows open or closed, and the closed label also gets the accent text
                    // color.
                    if (details.getOpeningHours().isOpenNow()) {
                        detailsOpenClose.setText(getString(R.string.resmed_google_details_open));
                    } else {
                        detailsOpenClose.setText(getString(R.string.resmed_google_details_closed));
                        detailsOpenClose.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_accent));
                    }
                }
                detailsAddress.setText(details.getAddress());
                // The distance is inserted into the network_care_details_distance format string.
                detailsDistance.setText(String.format(getString(R.string.network_care_details_distance), details.getDistance()));
                // A missing phone hides both the phone text and the call row, so no call can be
                // started for this place.
                if (details.getPhoneNumber() == null) {
                    detailsPhone.setVisibility(View.GONE);
                    getView().findViewById(R.id.rl_google_detail_call).setVisibility(View.GONE);
                } else {
                    detailsPhone.setText(details.getPhoneNumber());
                    detailsPhone.setOnClickListener(this);
                    // To enable selectable text
                    detailsPhone.setTextIsSelectable(true);
                }
            }
        }
    }

    /**
     * A refused call permission is silently ignored.
     */
    @Override
    protected void onPermissionsDenied() {
    }

    @Override
    protected void onPermissionsGranted() {
        // ACTION_CALL places the call directly, which requires CALL_PHONE; that is why it runs
        // only after the permission is granted.
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(getString(R.string.tel, details.getPhoneNumber())));
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(details.getLocation().getLatitude(),details.getLocation().getLongitude());
        googleMap.addMarker(new MarkerOptions().position(latLng));
        // The camera centres on the marker at zoom level 16.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0F));
        // Turns off the map toolbar that can appear when the marker is tapped.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }
}
