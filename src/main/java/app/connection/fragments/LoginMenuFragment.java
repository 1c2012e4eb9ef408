/*
 * Specialises the shared login screen. It sends the login request with a stored value looked up by
 * the typed login, and routes one failure code to the additional-information screen. It also
 * builds a menu whose items are filtered by the app preferences. performLogin starts the request
 * with the callback created by the base class, and results arrive in onLoginSucceeded or
 * onLoginFailed.
 */
package app.connection.fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.selvivan.henner.core.activities.LoggedInState;
import com.selvivan.henner.core.models.DocumentType;
import com.selvivan.henner.core.models.MenuType;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.network.ApiClient;
import com.selvivan.henner.core.network.response.AuthenticateResponse;
import com.selvivan.henner.core.views.widgets.CustomEditText;
import com.selvivan.henner.xn.activities.AuthentActivity;

import app.client.modules.features.menu.adapter.MenuAdapter;
import app.client.modules.shared.base.login.BaseLoginFragment;
import app.navigation.util.AppPreferences;
import app.navigation.util.tracking.AnalyticsAction;
import app.navigation.util.tracking.AnalyticsCategory;
import app.navigation.util.tracking.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class LoginMenuFragment extends BaseLoginFragment
{


    @Override
    protected void onLoginSucceeded(AuthenticateResponse data, String message) {
        // The typed login text is written through savePassword only when it differs from the login
        // returned in the response. Otherwise nothing is saved.
        if( !getLoginField().getText().toString().equals(data.getUser().getLogin()))
            AppPreferences.savePassword(getLoginField().getText().toString());
    }

    @Override
    protected void onLoginFailed(int code, String message) {
        // Code -140 opens the additional-information screen with the typed login and password
        // instead of the base failure handling. Every other code goes to the base class.
        if(code == -140) ((AuthentActivity)getHostActivity()).showAdditionalInformationFragment(getLoginField().getText().toString(), getPasswordField().getText().toString());
        else super.onLoginFailed(code, message);

    }

    @Override
    protected void performLogin(CustomEditText loginField, CustomEditText passwordField)
    {
        String login = loginField.getText().toString();
        ((LoggedInState) getHostActivity()).setLoading(true);
        AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.Authent.getValue(), AnalyticsAction.Click.getValue(), "Connexion");
        // Loading is switched on before the call. The fourth argument is the value AppPreferences
        // holds for the typed login.
        ApiClient.getInstance(getContext()).login(UserSession.getInstance().getPolicyNumber(), loginField.getText().toString(), passwordField.getText().toString(), AppPreferences.getStoredValue(login),createAuthCallback(getHostActivity()) );

    }

    @Override
    protected void setupMenu(RecyclerView recyclerView) {
        // Collects the document types to filter out of the menu. Each type is added when its
        // feature is disabled or unavailable in the preferences.
        List<DocumentType> filters = new ArrayList<>();

        // filter out the pass if it is disabled or has no code
        if (!AppPreferences.isHennerPassEnabled() || AppPreferences.getHennerPassCode() == null) {
            filters.add(DocumentType.HENNER_PASS);
        }

        // filter out network care if disabled
        if (!AppPreferences.isNetworkCareEnabled()) {
            filters.add(DocumentType.NETWORK_CARE);
        }

        // filter out tp card if disabled or unavailable

        if (!AppPreferences.isTpCardEnabled() || !AppPreferences.isTpCardAvailable()) {
            filters.add(DocumentType.TP_CARD);
        }

        // LOGIN is added unless all three checks above already added their type. For example, with
        // only TP_CARD filtered the size is 1, so LOGIN is filtered too; with all three filtered,
        // LOGIN stays in the menu.
        if (filters.size() < 3) {
            filters.add(DocumentType.LOGIN);
        }

        // The built items go into the inherited menuItems field and are shown through a
        // MenuAdapter.
        menuItems = MenuType.MENU.buildItems(filters);

        recyclerView.setAdapter(new MenuAdapter(getContext(), menuItems));
    }

}
