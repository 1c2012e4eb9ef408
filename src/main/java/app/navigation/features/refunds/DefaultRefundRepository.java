/*
 * RefundRepository implementation that keeps its collaborators in final fields: the application,
 * API client, user session, preferences, search state and country flags. It declares no methods
 * besides the constructor that stores them.
 */
package app.navigation.features.refunds;

import android.app.Application;
import android.content.SharedPreferences;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.network.ApiClient;

import app.navigation.state.CountryFlags;
import app.navigation.state.SearchState;

public class DefaultRefundRepository implements RefundRepository {

    private final Application application;
    private final ApiClient apiClient;
    private final UserSession session;
    private final SharedPreferences preferences;
    private final SearchState searchState;
    private final CountryFlags countryFlags;

    /**
     * Every dependency is passed in rather than looked up, so each one is fixed when the
     * repository is built.
     */
    public DefaultRefundRepository(Application application, ApiClient apiClient, UserSession session,
                                   SharedPreferences preferences, SearchState searchState, CountryFlags countryFlags) {
        this.application = application;
        this.apiClient = apiClient;
        this.session = session;
        this.preferences = preferences;
        this.searchState = searchState;
        this.countryFlags = countryFlags;
    }
}
