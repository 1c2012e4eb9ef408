/*
 * Collects a birth date from the user to complete a first connection, then re-sends the login and
 * password received as arguments together with a hash of that date. The validate button checks the
 * date field, hashes it and starts the login call. That call's callback saves credentials on a
 * full success, or hands error codes to onAuthError for session-expiry or fragment-replacement
 * handling. As target of the fingerprint dialog, the fragment also receives enrolment results,
 * updates FingerprintSettings, and shows a blocking alert for one error case. The fields login,
 * password and hashedBirthDate are shared between the input handlers and the callbacks.
 */
package app.connection.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.selvivan.henner.core.activities.LoggedInState;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.ApiClient;
import com.selvivan.henner.core.network.response.AuthenticateResponse;
import com.selvivan.henner.core.network.user.UserCallback;
import com.selvivan.henner.core.views.widgets.CustomFontTextView;
import com.selvivan.henner.core.views.widgets.LoaderButton;
import com.henner.xn.R;

import app.navigation.fragments.BaseFragment;
import app.client.modules.shared.base.login.FingerprintDialogFragment;
import app.navigation.util.AppPreferences;
import app.client.modules.shared.util.FingerprintHelper;
import app.client.modules.shared.util.FingerprintSettings;
import app.navigation.util.tracking.AnalyticsAction;
import app.navigation.util.tracking.AnalyticsCategory;
import app.navigation.util.tracking.AnalyticsTracker;

import javax.crypto.Cipher;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

public class FirstConnectionFragment extends BaseFragment implements FingerprintDialogFragment.FingerprintDialogListener
{
    /**
     * Taken from the "keyLogin" and "keyPassword" arguments, empty when a key is missing. Both
     * stay null when there are no arguments at all.
     */
    private String login;
    private String password;
    //Views
    private View rootView;
    private LoaderButton validateButton;
    private CustomFontTextView birthDateView;
    /**
     * Set by validateInput just before authenticate runs. It is read by the login call and, on
     * success, by saveCredentials.
     */
    private String hashedBirthDate;
    //Cryptography
    private FingerprintHelper fingerprintHelper;
    /**
     * Kept so onFingerprintError can dismiss the open dialog. It is assigned only when
     * showFingerprintDialog actually creates one.
     */
    private FingerprintDialogFragment fingerprintDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_additional_information, container, false);

        //get Extras
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            login = arguments.getString("keyLogin", "");
            password = arguments.getString("keyPassword", "");
        }

        initViews();
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        ((LoggedInState) getHostActivity()).setNavigationEnabled(true);
    }

    /*
        Initializes the view elements.
     */
    private void initViews()
    {
        validateButton = rootView.findViewById(R.id.lb_validate);

        birthDateView = rootView.findViewById(R.id.ctv_birthdate);
        birthDateView.setOnClickListener(this::showBirthDatePicker);

        validateButton.setOnClickListener(this::onValidateClicked);

        // The helper is created only on API level M and above. On older devices fingerprintHelper
        // stays null and is passed as null to the auth callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintHelper= new FingerprintHelper(fingerprintCallback);
        }
    }

    private void showBirthDatePicker(View v){
        final DateTimeFormatter formatter = DateTimeFormat.forPattern(getString(R.string.first_connection_date_pattern));
        final LocalDate birthDate;
        // The picker starts on the date already entered, parsed with the same pattern used to
        // display it. With an empty field it starts exactly 35 years before the current day.
        if(StringUtils.isNotEmpty(birthDateView.getText().toString()))  birthDate = formatter.parseLocalDate(birthDateView.getText().toString());
        else birthDate = LocalDateTime.now().minusYears(35).toLocalDate();
        createDatePicker(birthDateView, getString(R.string.first_connection_date_pattern), birthDate, true).show();
    }

    private void onValidateClicked(View view) {
        validateInput(birthDateView);
    }


    /**
     * The alert's OK button only stops the validate button's loading state; dialog and which are
     * not used.
     */
    private void onAlertOkClicked(DialogInterface dialog, int which) {
        ((LoggedInState) getHostActivity()).stopLoading(validateButton);
    }
    /*
        Performs user authentication
     */
    private void authenticate()
    {
        // Loading is shown before the request goes out. onAuthError turns it off on failure, and
        // stopLoading on the host turns it off in the fingerprint paths.
        validateButton.setLoading(true);
        AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.Authent.getValue(), AnalyticsAction.Click.getValue(), "Connexion");
        ApiClient.getInstance(getContext()).login(UserSession.getInstance().getPolicyNumber(), login, password, hashedBirthDate,
            createAuthCallback(getHostActivity()));
    }


    /**
     * Saves the given values through the application preferences.
     */
    private void saveCredentials(String login, String password)
    {
        AppPreferences.saveLogin(login);
        AppPreferences.savePassword(password);
    }


    private void validateInput(CustomFontTextView ctv) {
        // Clears any earlier error first, so a corrected field does not keep the old message. An
        // empty field sets the error and focus and sends no request.
        ctv.setError(null);
        String birthdateStr = ctv.getText().toString();
        if(StringUtils.isNotEmpty(birthdateStr)) {
            // Only non-empty text is hashed, and the hash must be stored before authenticate reads
            // it.
            hashedBirthDate = hashValue(birthdateStr);
            authenticate();
        } else {
            ctv.setError(getString(R.string.global_empty_field));
            ctv.requestFocus();
        }
    }


    public void showFingerprintDialog(Cipher cipher, int mode)
    {
        // The tag lookup stops repeated helper callbacks from stacking a second dialog while one
        // is shown. setTargetFragment is how the dialog reaches the FingerprintDialogListener
        // methods below.
        if (getFragmentManager().findFragmentByTag("FingerprintDialog") == null)
        {
            fingerprintDialog = FingerprintDialogFragment.newInstance();
            fingerprintDialog.setupDialog(mode, cipher, 0);
            fingerprintDialog.setTargetFragment(this, 0);
            fingerprintDialog.show(getFragmentManager(), "FingerprintDialog");
        }
    }



    /*
       fingerprint dialog callback used to manage action when a fingerprint scanned
     */
    @Override
    public void onFingerprintAuthenticated(int purpose, FingerprintManagerCompat.AuthenticationResult result)
    {
        // Only enrolment results are handled. The scanned crypto object must verify the password
        // from the arguments before fingerprint use is switched on and loading stops; a failed
        // verification leaves settings and loading unchanged.
        if (purpose == FingerprintHelper.PURPOSE_ENROL)
        {
            if (fingerprintHelper.verifyPassword(password, result.getCryptoObject()))
            {
                ((LoggedInState) getHostActivity()).stopLoading(validateButton);
                FingerprintSettings.setFingerprintEnabled(true);
                FingerprintSettings.setFingerprintUsed(true);
            }
        }
    }

    @Override
    public void onFingerprintDismissed(int purpose)
    {
        ((LoggedInState) getHostActivity()).stopLoading(validateButton);

        // Dismissing the enrolment dialog keeps fingerprint enabled but marks it unused and clears
        // the stored key. Loading is stopped for any purpose.
        if (FingerprintHelper.PURPOSE_ENROL == purpose)
        {
            FingerprintSettings.setFingerprintEnabled(true);
            FingerprintSettings.setFingerprintUsed(false);
            FingerprintSettings.setFingerprintKey(null);
        }
    }

    /**
     * Passed to FingerprintHelper in initViews so the helper can open the dialog with its cipher
     * and mode. As a field initializer it already exists when onCreateView runs.
     */
    FingerprintHelper.FingerprintCallback fingerprintCallback = this::showFingerprintDialog;

    @Override
    public void onFingerprintError(int code, int purpose)
    {
        // Only the combination of purpose 2 and code 5 is handled; every other error is ignored
        // here.
        if (2 == purpose && 5 == code)
        {
            // The dialog is dismissed only while still attached, before the non-cancelable alert
            // appears. The user must then press OK, which stops loading.
            if (!fingerprintDialog.isDetached() && fingerprintDialog.isAdded())
            {
                fingerprintDialog.dismissDialog();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setMessage(getString(R.string.fingerprint_dialog_fingerprint_blocked));
            builder.setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> onAlertOkClicked(dialog, which));
            builder.setCancelable(false);
            builder.show();
        }
    }
    /*
       ApiCallback will be called with authenticate success
       or not. Perform some action if fail or success.
     */
    protected ApiCallback<AuthenticateResponse> createAuthCallback(final Activity activity)
    {
        return new UserCallback(activity, validateButton, fingerprintHelper, password) {

            @Override
            public void onError(int errorCode, String message) {
                // The base callback handles the error first, then onAuthError adds this fragment's
                // own handling.
                super.onError(errorCode, message);
                onAuthError(errorCode, message);
            }

            @Override
            public void onSuccess(AuthenticateResponse response, String message) {
                // The login and hashed birth date are saved only when the response has a non-empty
                // token and a user with a non-empty login. The base success handling runs
                // afterwards in every case.
                if (StringUtils.isNotEmpty(response.getToken()) && response.getUser() != null && StringUtils.isNotEmpty(response.getUser().getLogin()) )
                {
                    saveCredentials(login, hashedBirthDate);
                }
                super.onSuccess(response, message);

            }
        };
    }


    protected void onAuthError(int code, String message)
    {
        LoggedInState hostActivity = (LoggedInState) getHostActivity();
        // Code -110 opens the session-expired dialog, and -130 or -120 replace the fragment,
        // passing the login. For any code, loading then stops and the message appears as a toast.
        if (code == -110)
        {
            hostActivity.showSessionExpiredDialog();
        }
        else if (code == -130 || code == -120) hostActivity.replaceFragment("firstConnectionFragment",login);

        validateButton.setLoading(false);
        Toast.makeText(getHostActivity(), message, Toast.LENGTH_LONG).show();
    }

}
