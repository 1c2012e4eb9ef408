/*
 * Shows the care partners on a map and handles its own buttons and menu. The position button
 * animates the camera to the current location at zoom 14. A card click opens the selected
 * partner's details when the display mode is 3, and the list menu item returns to the list. Other
 * clicks and menu items go to the base class.
 */
package app.valsano.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.mobile.client.navigation.base.fragments.BaseNetworkCareMapFragment;
import app.navigation.util.tracking.AnalyticsAction;
import app.navigation.util.tracking.AnalyticsCategory;
import app.navigation.util.tracking.AnalyticsScreen;
import app.navigation.util.tracking.AnalyticsTracker;

import com.selvivan.henner.core.models.resMed.ResMedPartner;
import com.selvivan.henner.xn.activities.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.henner.xn.R;

public class NetworkCareMapFragment extends BaseNetworkCareMapFragment {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_position:
                LatLng position = getCurrentLatLng();
                if (position != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14.0f));
                }
                break;
            case R.id.rl_container_cardview:
                // With no selected item, or with a display mode other than 3, the base class
                // handles the card click.
                if (getSelectedItem() != null) {

                    AnalyticsTracker.trackEvent(getContext(),
                            AnalyticsCategory.NetworkCarePartners.getValue(),
                            AnalyticsAction.Click.getValue(),
                            AnalyticsScreen.NetworkCareProDetails.getValue());

                    if (displayMode == 3) {
                        ((MainActivity) getContext()).showResMedDetails((ResMedPartner) getSelectedItem());
                    } else {
                        super.onClick(v);
                    }
                } else {
                    super.onClick(v);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same mode NetworkCareListFragment sets, and the value onClick checks before opening
        // partner details.
        setDisplayMode(3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // Tracked as a click towards the list screen before switching.
            case R.id.list: {
                AnalyticsTracker.trackEvent(getContext(),
                        AnalyticsCategory.NetworkCarePartners.getValue(),
                        AnalyticsAction.Click.getValue(),
                        AnalyticsScreen.NetworkCareList.getValue());

                ((MainActivity) getActivity()).showResMedList();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
