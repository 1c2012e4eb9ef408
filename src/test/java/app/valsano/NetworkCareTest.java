/*
 * Drives MainActivity under Robolectric through the network-care tab: signing in, picking a city,
 * opening a category's partner list, partner details, the partner map, nearby places, place
 * details and city deep links. The Play Services map, camera, location client and availability are
 * replaced by the PlayServices shadows, so tests read markers, camera and taps from
 * PlayServices.map() instead of a real map. Every helper shares the controller and a fields that
 * tab() sets, so tab() must run first, either directly or through list or nearbyScreen. Session
 * state is cleared before each test and the location property after each, so one test's picks
 * never reach the next.
 */
package app.valsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.henner.xn.R;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.user.Authorizations;
import com.selvivan.henner.xn.TestSupport;
import com.selvivan.henner.xn.activities.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.navigation.ui.networkcare.NetworkCareCategoriesFragment;
import app.navigation.util.AppPreferences;
import app.valsano.ui.*;
import stubs.device.PlayServices;

/**
 * instrumentedPackages makes Robolectric instrument those Play Services packages, which is what
 * lets the listed PlayServices shadows replace their map and location classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServices.MapFragment.class, PlayServices.Map.class, PlayServices.Camera.class,
        PlayServices.ApiClientBuilder.class, PlayServices.FusedLocation.class, PlayServices.Availability.class},
        instrumentedPackages = {"com.google.android.gms.maps", "com.google.android.gms.common", "com.google.android.gms.internal.location"})
public class NetworkCareTest {
    // Set by tab() and replaced when cityPickerAfterALanguageChange rebuilds the activity;
    // nearby() pauses and resumes through it.
    private ActivityController<MainActivity> controller;
    // The activity held by controller; every lookup and shadow helper reads from it, so it must be
    // reassigned whenever controller is.
    private MainActivity a;

    @Before
    public void reset() {
        // UserSession is process-wide static state, so a session and a picked city or beneficiary
        // from an earlier test would otherwise preselect this one.
        UserSession.clearSession();
        UserSession.getInstance().clearSelections();
    }

    @After
    public void located() {
        // Only nearbyPlacesRefusedOrNoneFound sets this property; clearing it after every test
        // keeps that override from reaching later tests.
        System.clearProperty("stub.location");
    }

    /** Signed in (beneficiary chosen before), on the network-care tab. */
    private View tab() {
        // MainActivity is built from the intent the sign-in flow starts, so it gets the same
        // extras the app would pass it.
        Intent main = TestSupport.nextStarted(TestSupport.signIn("jdupont", "Secret#1"));
        // Stored before the activity is built, so setup() already finds a selected person.
        AppPreferences.setSelectedPersonId(UserSession.getInstance().getPrimaryBeneficiaryId());
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        a = controller.get();
        // Countries load after setup; waiting for them keeps area labels such as France from being
        // read before that data exists.
        TestSupport.idleUntil(() -> UserSession.getInstance().getCountries() != null);
        return categories();
    }

    /** The network-care tab of the activity shown. */
    private View categories() {
        // Index 2 is the network-care tab, and its fragment is found by type among all fragments
        // because it is not held in fragment_container.
        a.navigateToTab(2);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetworkCareCategoriesFragment) {
                return f.getView();
            }
        }
        // Fails the test at once when no NetworkCareCategoriesFragment is attached after the tab
        // switch, instead of returning null.
        throw new AssertionError();
    }

    // The screen pushed over the tabs, or null when fragment_container is empty and the tab shows
    // through; pick and otherNetworksAndCarteBlancheOpenTheNearbyPlaces wait for that null.
    private Fragment top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    // Searches only the pushed screen, so an id shared with the tab resolves to the screen on top;
    // it throws NullPointerException when nothing is pushed.
    private <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // An idle wait whose condition is already true, used to let the work posted by the click
        // run before the next assertion.
        TestSupport.idleUntil(() -> true);
    }

    private void await(Class<?> screen) {
        TestSupport.idleUntil(() -> screen.isInstance(top()));
    }

    // getNextStartedActivity consumes the intent, so each call returns the next activity started
    // after the previous read, or null when none is left.
    private Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    private ViewGroup picker(View tab) {
        // ctv_city opens the picker as a KeyValueListFragment whose root holds the city list as
        // child 0 and the letter index as child 1, as cityPickerAndFavorites relies on.
        tab.findViewById(R.id.ctv_city).performClick();
        await(KeyValueListFragment.class);
        return (ViewGroup) top().getView();
    }

    private void pick(ViewGroup picker, String city) {
        // Rows are built straight from the adapter, so labels are read even for positions the
        // ListView has not laid out.
        ListView cities = (ListView) picker.getChildAt(0);
        for (int i = 0; i < cities.getCount(); i++) {
            if (city.equals(((TextView) cities.getAdapter().getView(i, null, cities)).getText().toString())) {
                cities.performItemClick(null, i, i);
            }
        }
        // A pick closes the picker and empties fragment_container, which brings the tab back on
        // top.
        TestSupport.idleUntil(() -> top() == null);
    }

    private void resMed(View tab) {
        ((ViewGroup) tab.findViewById(R.id.ll_categories)).getChildAt(2).performClick();
        // The third tile of ll_categories is the one that opens NetworkCareListFragment; the wait
        // returns only once that list is on top.
        await(NetworkCareListFragment.class);
    }

    /** The ResMed list of the picked city. */
    private void list(String city) {
        // The city is picked before the tile is tapped, because the list is built for the city
        // that was picked last.
        View tab = tab();
        pick(picker(tab), city);
        resMed(tab);
    }

    private View row(int position) {
        RecyclerView rows = view(R.id.rv_partners);
        // Scrolling first makes the RecyclerView bind the holder; without it
        // findViewHolderForAdapterPosition returns null for rows off screen.
        rows.scrollToPosition(position);
        TestSupport.idleUntil(() -> true);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The member's answer in the permission dialog, delivered as the system does. */
    private void answer(boolean grant) {
        // The request recorded by the shadow supplies the permission names the answer has to
        // cover.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        Intent dialog = null;
        // Drains every started intent and keeps the last one as the permission dialog; draining
        // also means the next started() call in a test sees only intents started after the answer.
        for (Intent started; (started = started()) != null; ) {
            dialog = started;
        }
        // One result per requested permission, all the same: a request for fine and coarse
        // location gets a two-element array of GRANTED or of DENIED.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the application shadow as well makes later permission checks agree with
            // the delivered result; a denial leaves the stored state untouched.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The answer returns as the activity result of the dialog intent, carrying names and
        // results under the extras Activity reads for permission requests, so the app's normal
        // result handling runs.
        shadowOf(a).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        TestSupport.idleUntil(() -> true);
    }

    /** A map screen with its map delivered and the location permission asked. */
    private PlayServices.Map asked() {
        // The map and the permission request both arrive asynchronously; waiting for both keeps
        // answer() from running before a request exists.
        TestSupport.idleUntil(() -> PlayServices.map() != null && shadowOf(a).getLastRequestedPermission() != null);
        return PlayServices.map();
    }

    private void grantInSettings() {
        // Changes the granted state without delivering any result to the activity, so the screen
        // can only notice it on its next check, such as a button_position tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void nearbyScreen() {
        list("Paris");
        // lb_google_map is visible only when the city has partners (see partnerListOfTheCity and
        // noPartnerInTheCity), which is why Paris is picked.
        click(R.id.lb_google_map);
        await(NearbyPlacesFragment.class);
    }

    /** Nearby places; the permission dialog pauses the screen while the member grants. */
    private PlayServices.Map nearby() {
        nearbyScreen();
        PlayServices.Map map = asked();
        // The screen is paused while the answer arrives and resumed after it, so the answer
        // reaches a paused screen and the resume is when the screen acts on it.
        controller.pause();
        answer(true);
        controller.resume();
        // Two markers is the expected result for this search; waiting for both means the search
        // has finished before the map is returned.
        TestSupport.idleUntil(() -> map.markers.size() == 2);
        return map;
    }

    private void openCard(PlayServices.Map map, int marker) {
        map.tap(map.markers.get(marker));
        // The card's name becoming visible is the signal that the tapped marker's card has been
        // filled.
        TestSupport.idleUntil(() -> view(R.id.cftv_name_carte_ps_cardview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tilesFollowAuthorizationsAndResMedListsTheCountry() {
        View tab = tab();
        // The default authorizations of the signed-in member give three tiles.
        assertEquals(3, ((ViewGroup) tab.findViewById(R.id.ll_categories)).getChildCount());
        resMed(tab);
        // With no city picked the area shows only the country, and the map button below stays
        // hidden.
        assertEquals("France", text(R.id.ctv_area));
        assertEquals("3 results", text(R.id.ctv_result));
        assertEquals(View.GONE, view(R.id.lb_google_map).getVisibility());
        a.onBackPressed();
        // With the countries cleared and a search text set, the area falls back to the bare search
        // text: Lyon shows as "Lyon", not "Lyon, France".
        UserSession.getInstance().setLastSearchText("Lyon");
        UserSession.getInstance().setCountries(null);
        resMed(tab);
        assertEquals("Lyon", text(R.id.ctv_area));

        // getAvailableTypes reads the session's authorizations on every call, so swapping them
        // changes the result at once: one flag gives a single category, the other two, in this
        // order.
        UserSession.getInstance().setAuthorizations(new Gson().fromJson("{\"k\":true}", Authorizations.class));
        assertEquals(Arrays.asList(NetworkCategory.ResMed), NetworkCategory.getAvailableTypes());
        UserSession.getInstance().setAuthorizations(new Gson().fromJson("{\"d\":true}", Authorizations.class));
        assertEquals(Arrays.asList(NetworkCategory.Other, NetworkCategory.CarteBlanche), NetworkCategory.getAvailableTypes());
    }

    @Test
    public void partnerListOfTheCity() {
        list("Paris");
        assertEquals("Paris, France", text(R.id.ctv_area));
        // Two partners match, so the map button is offered.
        assertEquals("2 results", text(R.id.ctv_result));
        assertEquals(View.VISIBLE, view(R.id.lb_google_map).getVisibility());
        // Each row's call button starts an intent whose data is that partner's tel: number; rows 0
        // and 3 carry different numbers.
        row(0).findViewById(R.id.txvCall).performClick();
        assertEquals("tel:01 40 00 00 00", started().getData().toString());
        row(3).findViewById(R.id.txvCall).performClick();
        assertEquals("tel:01 43 00 00 02", started().getData().toString());
        row(2).performClick();
        await(ResMedDetailsFragment.class);
    }

    @Test
    public void noPartnerInTheCity() {
        list("Marseille");
        // The count text stays singular for zero, and the adapter still holds one item although no
        // partner matched.
        assertEquals("0 result", text(R.id.ctv_result));
        assertEquals(1, ((RecyclerView) view(R.id.rv_partners)).getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.lb_google_map).getVisibility());
    }

    @Test
    public void partnerDetails() {
        list("Paris");
        row(2).performClick();
        await(ResMedDetailsFragment.class);
        assertEquals("Dr Anne Martin, pneumologue", text(R.id.cftv_carte_ps_detail_name));
        assertEquals("01 42 00 00 11", text(R.id.cftv_carte_ps_detail_phone));
        // The agreements section stays collapsed until its title is tapped.
        click(R.id.ctv_resmed_expandable_title);
        assertEquals(View.VISIBLE, view(R.id.rl_resmed_details_expandable).getVisibility());
        // All agreements are joined with newlines into one text view.
        assertEquals("ResMed AirSense 10\nThird-party payment", text(R.id.ctv_agreements));
        click(R.id.ctv_url);
        assertEquals("https://dr-martin.example.com", started().getData().toString());
        // The document row starts a viewer intent typed application/pdf.
        click(R.id.rl_resmed_pdf);
        assertEquals("application/pdf", started().getType());
        click(R.id.rl_carte_ps_detail_call);
        assertEquals("tel:01 42 00 00 11", started().getData().toString());
        a.onBackPressed();
        await(NetworkCareListFragment.class);
        // Row 3 is a partner without a website or document, so both of those rows are hidden on
        // its details.
        row(3).performClick();
        await(ResMedDetailsFragment.class);
        assertEquals(View.GONE, view(R.id.ctv_url).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_resmed_pdf).getVisibility());
    }

    @Test
    public void partnerMap() {
        list("Paris");
        // The list's menu switches it to the map screen of the same partners.
        shadowOf(a).clickMenuItem(R.id.map);
        await(NetworkCareMapFragment.class);
        PlayServices.Map map = asked();
        answer(false);
        // After a denial the position button must leave the camera alone; comparing by identity
        // proves the same camera object is still set.
        Object camera = map.camera;
        click(R.id.button_position);
        assertTrue(camera == map.camera);
        assertEquals(2, map.markers.size());
        // Markers stay tappable without location, and the tap fills the partner card.
        map.tap(map.markers.get(1));
        assertEquals("Centre du Sommeil Bastille", text(R.id.cftv_name_carte_ps_cardview));
        // Once granted in settings, the same button centres on the device position at zoom 14,
        // with the latitude checked to within 1e-6.
        grantInSettings();
        click(R.id.button_position);
        assertEquals(48.8566, ((CameraPosition) map.camera).target.latitude, 1e-6);
        assertEquals(14f, ((CameraPosition) map.camera).zoom, 0f);
        // Tapping the card opens the details of that same partner.
        click(R.id.rl_container_cardview);
        await(ResMedDetailsFragment.class);
        assertEquals("Centre du Sommeil Bastille", text(R.id.cftv_carte_ps_detail_name));
        a.onBackPressed();
        await(NetworkCareMapFragment.class);
        // Switching back to the list and pressing back empties the back stack, so neither the
        // map/list switch nor the details round trip leave extra entries.
        shadowOf(a).clickMenuItem(R.id.list);
        await(NetworkCareListFragment.class);
        a.onBackPressed();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void nearbyPlaces() {
        PlayServices.Map map = nearby();
        assertEquals("Cabinet du Dr Laurent Moreau", map.markers.get(0).getTitle());
        assertEquals("Dr Claire Petit, medecin generaliste", map.markers.get(1).getTitle());
        // The map shows the location dot but its built-in location button is turned off, leaving
        // button_position as the way to recentre.
        assertTrue(map.myLocation);
        assertEquals(false, map.ui.get("setMyLocationButtonEnabled"));
        // The camera is cleared first so the wait can only pass on a new move; this button fits
        // the camera to bounds instead of a fixed position.
        map.camera = null;
        click(R.id.button_position);
        TestSupport.idleUntil(() -> map.camera instanceof LatLngBounds);
        // Recentring neither adds nor drops markers.
        assertEquals(2, map.markers.size());
        openCard(map, 0);
        assertEquals("12 Rue de Rivoli, 75004 Paris, France", text(R.id.cftv_address_carte_ps_cardview));
        // The card shows the distance from the device position, formatted with one decimal in km.
        assertEquals("0.4 km", text(R.id.cftv_distance_carte_ps_cardview));
        click(R.id.rl_container_cardview);
        await(GoogleDetailsFragment.class);
    }

    @Test
    public void nearbyPlacesRefusedOrNoneFound() {
        nearbyScreen();
        asked();
        // A refusal ends in the location_permission toast.
        answer(false);
        assertEquals(a.getString(R.string.location_permission), ShadowToast.getTextOfLatestToast());
        // Moves the reported position; after a settings grant the button searches there, finds
        // nothing, toasts the no-result message and leaves the map empty.
        System.setProperty("stub.location", "43.2965,5.3698");
        grantInSettings();
        click(R.id.button_position);
        TestSupport.idleUntil(() -> a.getString(R.string.resmed_google_search_no_result).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, PlayServices.map().markers.size());
    }

    @Test
    public void placeDetails() {
        PlayServices.Map nearby = nearby();
        openCard(nearby, 0);
        click(R.id.rl_container_cardview);
        await(GoogleDetailsFragment.class);
        // The place-details screen holds its own map, so the wait is for PlayServices.map() to
        // stop being the nearby map before markers and camera are read.
        TestSupport.idleUntil(() -> PlayServices.map() != nearby);
        assertEquals("Cabinet du Dr Laurent Moreau", text(R.id.cftv_google_detail_name));
        assertEquals("doctor", text(R.id.cftv_google_detail_speciality));
        assertEquals("Open now", text(R.id.cftv_google_open_close));
        assertEquals("0.4 km", text(R.id.cftv_google_detail_distance));
        PlayServices.Map map = PlayServices.map();
        assertEquals(48.8584, map.markers.get(0).getPosition().latitude, 1e-6);
        // The details map shows a single marker at the place with a zoom of 16.
        assertEquals(16f, ((CameraPosition) map.camera).zoom, 0f);
        // Calling from place details first asks for a permission; answer() drains the dialog
        // intent, so the next started intent is the direct ACTION_CALL rather than a dial screen.
        click(R.id.rl_google_detail_call);
        answer(true);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01 42 72 10 10", call.getData().toString());
        a.onBackPressed();
        await(NearbyPlacesFragment.class);
        // Back rebuilds the nearby map as a new instance, which must fill with two markers again
        // before a card can be opened.
        TestSupport.idleUntil(() -> PlayServices.map() != map && PlayServices.map().markers.size() == 2);
        openCard(PlayServices.map(), 1);
        click(R.id.rl_container_cardview);
        await(GoogleDetailsFragment.class);
        // The second place has no phone number, so its call row is hidden.
        assertEquals(View.GONE, view(R.id.rl_google_detail_call).getVisibility());
    }

    @Test
    public void cityLinkMapsAndListsThatCitysPartners() {
        tab();
        // newIntent delivers the link to the running activity; the last path segment names the
        // city whose map is shown.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("henner://find_professional/Lyon")));
        await(NetworkCareMapFragment.class);
        TestSupport.idleUntil(() -> PlayServices.map() != null);
        assertEquals(1, PlayServices.map().markers.size());
        assertEquals("Dr Paul Girard, ORL", PlayServices.map().markers.get(0).getTitle());
        shadowOf(a).clickMenuItem(R.id.list);
        await(NetworkCareListFragment.class);
        assertEquals("Lyon, France", text(R.id.ctv_area));
        assertEquals("1 result", text(R.id.ctv_result));
        // A city without partners still becomes the search text and leaves the map with no
        // markers.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("henner://find_professional/Marseille")));
        await(NetworkCareMapFragment.class);
        TestSupport.idleUntil(() -> "Marseille".equals(UserSession.getInstance().getLastSearchText()) && PlayServices.map().markers.isEmpty());
    }

    @Test
    public void cityLinkOnTheShownCityMapShowsTheNewCity() {
        tab();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("henner://find_professional/Lyon")));
        await(NetworkCareMapFragment.class);
        TestSupport.idleUntil(() -> PlayServices.map() != null && PlayServices.map().markers.size() == 1);
        // Links arriving while a city map is shown update it in place: markers go from one to none
        // and back to one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("henner://find_professional/Marseille")));
        TestSupport.idleUntil(() -> "Marseille".equals(UserSession.getInstance().getLastSearchText()) && PlayServices.map().markers.isEmpty());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("henner://find_professional/Lyon")));
        TestSupport.idleUntil(() -> PlayServices.map().markers.size() == 1);
        assertEquals("Dr Paul Girard, ORL", PlayServices.map().markers.get(0).getTitle());
        shadowOf(a).clickMenuItem(R.id.list);
        await(NetworkCareListFragment.class);
        assertEquals("Lyon, France", text(R.id.ctv_area));
    }

    @Test
    public void listShowsAgainAfterLocationServicesWereOff() {
        list("Lyon");
        click(R.id.lb_google_map);
        await(NearbyPlacesFragment.class);
        // With location services off, the position button shows the GPS error toast instead of
        // searching.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(R.id.button_position);
        assertEquals(a.getString(R.string.network_care_error_gps), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        await(NetworkCareListFragment.class);
        // The list shown again after back reads only the country, without the city.
        assertEquals("France", text(R.id.ctv_area));
    }

    @Test
    public void otherNetworksAndCarteBlancheOpenTheNearbyPlaces() {
        View tab = tab();
        // The first two tiles both open nearby places directly; back must empty fragment_container
        // each time so the next tile can be tapped.
        for (int tile = 0; tile < 2; tile++) {
            ((ViewGroup) tab.findViewById(R.id.ll_categories)).getChildAt(tile).performClick();
            await(NearbyPlacesFragment.class);
            a.onBackPressed();
            TestSupport.idleUntil(() -> top() == null);
        }
    }

    @Test
    public void cityPickerAfterALanguageChange() {
        tab();
        // reloadForLanguageChange starts a fresh MainActivity; building it from that started
        // intent replaces controller and a, and the tab must be fetched again from the new
        // activity.
        a.reloadForLanguageChange();
        controller = Robolectric.buildActivity(MainActivity.class, started()).setup();
        a = controller.get();
        View tab = categories();
        // The picker is opened only once the reference table is present for the new activity.
        TestSupport.idleUntil(() -> UserSession.getInstance().getReferenceTable() != null);
        pick(picker(tab), "Lyon");
        assertEquals("Lyon", UserSession.getInstance().getLastSearchText());
    }

    @Test
    public void cityPickerAndFavorites() {
        View tab = tab();
        ViewGroup picker = picker(tab);
        ListView cities = (ListView) picker.getChildAt(0);
        ViewGroup index = (ViewGroup) picker.getChildAt(1);
        assertEquals("Lyon", ((TextView) cities.getAdapter().getView(0, null, cities)).getText().toString());
        // The third index letter is P, and tapping it selects position 2 of the city list.
        assertEquals("P", ((TextView) index.getChildAt(2)).getText().toString());
        index.getChildAt(2).performClick();
        assertEquals(2, cities.getSelectedItemPosition());
        pick(picker, "Paris");
        assertEquals("Paris", UserSession.getInstance().getLastSearchText());
        // Picking a city returns to the tabs, so the view pager is visible again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_view_pager).getVisibility());
        resMed(tab);
        row(2).performClick();
        await(ResMedDetailsFragment.class);
        // The partner is made a favourite; two backs leave the details and the list, returning to
        // the tab.
        click(R.id.cb_favourite);
        a.onBackPressed();
        a.onBackPressed();
        TestSupport.idleUntil(() -> top() == null);
        tab.findViewById(R.id.ctv_favorites).performClick();
        await(NetworkListFragment.class);
        ListView favorites = (ListView) top().getView();
        // The favourites list holds exactly the one partner just added.
        assertEquals(1, favorites.getChildCount());
        favorites.getChildAt(0).performClick();
        await(ResMedDetailsFragment.class);
        assertTrue(((CheckBox) view(R.id.cb_favourite)).isChecked());
        // Unchecking from the favourite's own details removes it, so the list shown after back is
        // empty.
        click(R.id.cb_favourite);
        a.onBackPressed();
        await(NetworkListFragment.class);
        assertEquals(0, ((ListView) top().getView()).getAdapter().getCount());
    }
}
