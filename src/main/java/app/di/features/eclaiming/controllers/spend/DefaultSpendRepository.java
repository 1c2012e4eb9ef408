/*
 * The SpendRepository built on the network client, the user session, shared preferences and the
 * country flags, all kept in final fields; each of these four types has a binding in the core
 * Kodein module.
 */
package app.di.features.eclaiming.controllers.spend;

import android.content.SharedPreferences;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.network.ApiClient;

import app.navigation.state.CountryFlags;

public class DefaultSpendRepository implements SpendRepository {

    private final ApiClient apiClient;
    private final UserSession session;
    private final SharedPreferences preferences;
    private final CountryFlags countryFlags;

    public DefaultSpendRepository(ApiClient apiClient, UserSession session, SharedPreferences preferences,
                                  CountryFlags countryFlags) {
        this.apiClient = apiClient;
        this.session = session;
        this.preferences = preferences;
        this.countryFlags = countryFlags;
    }
}
