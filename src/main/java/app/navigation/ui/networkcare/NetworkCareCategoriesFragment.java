/*
 * Builds the screen from an inflated layout and adds one coloured text tile with an icon for each
 * category from NetworkCategory.getAvailableTypes. The partner category calls searchResMed, which
 * queries ApiClient with the selected beneficiary's country and the session's last search text,
 * stores the country and the response in UserSession, and then runs the given callback. Every
 * other tile opens one shared activity screen. When the host is a BaseMainActivity, the city view
 * opens a KeyValueListFragment built from the reference table, and the favourites view opens a
 * NetworkListFragment. If the session lacks countries or the reference table, the activity is
 * asked to refresh them.
 */
package app.navigation.ui.networkcare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.henner.xn.R;
import com.selvivan.henner.core.activities.BaseActivity;
import com.selvivan.henner.core.activities.BaseMainActivity;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.referenceTable.Country;
import com.selvivan.henner.core.models.referenceTable.ReferenceTable;
import com.selvivan.henner.core.models.resMed.ResMedResponse;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.ApiClient;
import com.selvivan.henner.xn.activities.MainActivity;

import java.util.ArrayList;

import app.navigation.ResourceId;
import app.valsano.ui.KeyValueListFragment;
import app.valsano.ui.NetworkCategory;
import app.valsano.ui.NetworkListFragment;

/**
 * The network-care tab: one tile per network the member may use; the ResMed tile searches the
 * partners of the selected beneficiary's country (and of the picked city) and lists them, the
 * other tiles open the nearby places. The city picker and the favourites open from here.
 */
public class NetworkCareCategoriesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_network_care_categories, container, false);
        LinearLayout tiles = layout.findViewById(R.id.ll_categories);
        // Tiles appear in the order getAvailableTypes returns; this one loop sets each tile's
        // text, colours, start icon and padding.
        for (NetworkCategory category : NetworkCategory.getAvailableTypes()) {
            TextView tile = new TextView(getContext());
            tile.setText(category.getNameRes());
            tile.setTextColor(ContextCompat.getColor(getContext(), category.getTextColorRes()));
            tile.setBackgroundColor(ContextCompat.getColor(getContext(), category.getBackgroundColorRes()));
            tile.setCompoundDrawablesRelativeWithIntrinsicBounds(category.getIconRes(), 0, 0, 0);
            tile.setPadding(32, 32, 32, 32);
            if (category == NetworkCategory.ResMed) {
                // The method reference is evaluated inside the click lambda, so the cast to
                // MainActivity happens when the tile is tapped, and showResMedList runs only after
                // a successful search.
                tile.setOnClickListener(v -> searchResMed((BaseActivity) getActivity(), ((MainActivity) getActivity())::showResMedList));
            } else {
                // No category is passed along, so every non-partner tile leads to the same screen.
                tile.setOnClickListener(v -> ((MainActivity) getActivity()).showResMedGoogleMap());
            }
            tiles.addView(tile);
        }
        // Without a signed-in member (the login menu's entry) there is nothing to pick or list.
        if (getActivity() instanceof BaseMainActivity) {
            // If the host is not a BaseMainActivity, these two views get no click listener and
            // tapping them does nothing.
            layout.findViewById(R.id.ctv_city).setOnClickListener(v -> pickCity());
            layout.findViewById(R.id.ctv_favorites).setOnClickListener(v -> ((BaseMainActivity) getActivity()).showFragment(new NetworkListFragment(), null, "networkListFragment"));
        }
        // The countries and cities come from the reference tables; a language change drops the cities.
        if (UserSession.getInstance().getCountries() == null || UserSession.getInstance().getReferenceTable() == null) {
            ((BaseActivity) getActivity()).refreshReferenceTable();
        }
        return layout;
    }

    private void pickCity() {
        // With no reference table in the session, a tap opens nothing; a later tap works once the
        // table is there.
        ReferenceTable cities = UserSession.getInstance().getReferenceTable();
        if (cities != null) {
            Fragment picker = new KeyValueListFragment();
            Bundle arguments = new Bundle();
            // The items are copied into an ArrayList because putParcelableArrayList takes one, and
            // they must be Parcelable for the bundle to hold them.
            arguments.putParcelableArrayList("listStringKey", new ArrayList<>(cities.getItems()));
            picker.setArguments(arguments);
            // Over the tabs, left as they are: the picker goes back by itself once a city is picked.
            getActivity().getSupportFragmentManager().beginTransaction().replace(ResourceId.fragmentContainer, picker, "keyValueListFragment")
                    .addToBackStack("keyValueListFragment").commitAllowingStateLoss();
        }
    }

    /**
     * Searches the partners of the selected beneficiary's country and of the last searched city
     * into the session, then runs found.
     */
    public static void searchResMed(final BaseActivity activity, final Runnable found) {
        // Fetched once per search and captured by the callback, which writes its results into this
        // same session instance.
        final UserSession session = UserSession.getInstance();
        // This needs a selected beneficiary that has an address; the raw country string is sent to
        // the server and later looked up to set the session country.
        final String country = session.getSelectedBeneficiary().getAddress().getCountry();
        // The progress indicator is shown before the request is sent; onSuccess hides it.
        activity.setProgressVisible(true);
        // The session's last search text is sent with the country, so the previous search narrows
        // the partners returned.
        ApiClient.getInstance(activity).getResMedPartners(country, session.getLastSearchText(), new ApiCallback<ResMedResponse>() {
            @Override
            public void onSuccess(ResMedResponse response, String message) {
                activity.setProgressVisible(false);
                // The lookup result is cast to Country, so lookupCountry must return a Country or
                // null for the cast to succeed.
                session.setCountry((Country) session.lookupCountry(country));
                session.setResMedResponse(response);
                // found runs only after both session fields are set, so the screen it opens reads
                // the new response.
                found.run();
            }

            @Override
            public void onError(int code, String message) {
                // The server message is shown as is, and found is never run after a failure.
                activity.showErrorDialog(message);
            }
        });
    }
}
