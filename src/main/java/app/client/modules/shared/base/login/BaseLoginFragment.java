/*
 * Builds the shared login layout and leaves the login action and the menu contents to subclasses.
 * onCreateView inflates the layout, keeps the two fields and the button, and routes the button
 * click to performLogin. It also gives setupMenu a RecyclerView that already has a vertical
 * LinearLayoutManager. Subclasses run their request with the callback from createAuthCallback,
 * which hands results to the two hooks, so they can react without replacing the standard handling.
 */
package app.client.modules.shared.base.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.henner.xn.R;
import com.selvivan.henner.core.activities.LoggedInState;
import com.selvivan.henner.core.models.DocumentType;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.response.AuthenticateResponse;
import com.selvivan.henner.core.network.user.UserCallback;
import com.selvivan.henner.core.views.widgets.CustomEditText;
import com.selvivan.henner.core.views.widgets.LoaderButton;

import app.navigation.fragments.BaseFragment;

import java.util.List;

/** Login screen base: login and password fields, the login button and the menu list. */
public abstract class BaseLoginFragment extends BaseFragment {

    /**
     * Left for subclasses to fill; this class never reads it.
     */
    protected List<DocumentType> menuItems;
    private CustomEditText loginField;
    private CustomEditText passwordField;
    private LoaderButton loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        loginField = view.findViewById(R.id.cet_login);
        passwordField = view.findViewById(R.id.cet_password);
        loginButton = view.findViewById(R.id.lb_login);
        loginButton.setOnClickListener(v -> performLogin(loginField, passwordField));
        RecyclerView menu = view.findViewById(R.id.rv_menu);
        menu.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs after the layout manager is set, so setupMenu only has to attach an adapter.
        setupMenu(menu);
        return view;
    }

    protected CustomEditText getLoginField() {
        return loginField;
    }

    protected CustomEditText getPasswordField() {
        return passwordField;
    }

    protected abstract void performLogin(CustomEditText loginField, CustomEditText passwordField);

    protected abstract void setupMenu(RecyclerView recyclerView);

    /** Standard login handling, then onLoginSucceeded or onLoginFailed. */
    protected ApiCallback<AuthenticateResponse> createAuthCallback(final Activity activity) {
        // The password text is read once, here, so the callback must be created after the user has
        // typed it.
        return new UserCallback(activity, loginButton, null, passwordField.getText().toString()) {
            @Override
            public void onSuccess(AuthenticateResponse response, String message) {
                // Success reaches the hook before the standard UserCallback handling; errors reach
                // it only after that handling.
                onLoginSucceeded(response, message);
                super.onSuccess(response, message);
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                onLoginFailed(errorCode, message);
            }
        };
    }

    protected void onLoginSucceeded(AuthenticateResponse data, String message) {
    }

    /** -110: session expired dialog; every error ends the loading (the callback stopped the button) and shows the message. */
    protected void onLoginFailed(int code, String message) {
        // Requires a host activity that implements LoggedInState, or this cast throws
        // ClassCastException.
        LoggedInState hostActivity = (LoggedInState) getHostActivity();
        // For -110 both the dialog and the toast appear, since the check does not return early.
        if (code == -110) {
            hostActivity.showSessionExpiredDialog();
        }
        hostActivity.setLoading(false);
        Toast.makeText(hostActivity, message, Toast.LENGTH_LONG).show();
    }
}
