/*
 * Handles the login reply. It copies the token, account, rights, language and policy number into
 * UserSession, then stores the beneficiaries through BeneficiaryRequest.store and selects the
 * primary beneficiary. Next it either starts fingerprint enrolment or opens MainActivity. An error
 * only stops the button.
 */
package com.selvivan.henner.core.network.user;

import android.app.Activity;
import android.content.Intent;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.member.BeneficiaryRequest;
import com.selvivan.henner.core.network.response.AuthenticateResponse;
import com.selvivan.henner.core.views.widgets.LoaderButton;
import com.selvivan.henner.xn.activities.MainActivity;

import app.client.modules.shared.util.FingerprintHelper;

/**
 * After-login handling: stores the session, then offers fingerprint enrolment when a helper is
 * given and the device can enrol, otherwise opens the main screen. The password is the one the
 * enrolment dialog's caller later protects. Errors stop the button; callers show the message.
 */
public class UserCallback implements ApiCallback<AuthenticateResponse> {

    private final Activity activity;

    private final LoaderButton button;

    private final FingerprintHelper fingerprintHelper;

    public UserCallback(Activity activity, LoaderButton button, FingerprintHelper fingerprintHelper, String password) {
        this.activity = activity;
        this.button = button;
        this.fingerprintHelper = fingerprintHelper;
    }

    @Override
    public void onSuccess(AuthenticateResponse data, String message) {
        UserSession session = UserSession.getInstance();
        // The token is set first, so requests made after this point carry it.
        session.setToken(data.getToken());
        session.setUser(data.getUser());
        session.setAuthorizations(data.getAuthorizations());
        session.setLanguage(data.getLanguage());
        session.setPolicyNumber(data.getPolicyNumber());
        BeneficiaryRequest.store(data);
        // The selection is set after store, so it points at a beneficiary the session has just
        // loaded.
        session.setSelectedBeneficiaryId(data.getPrimaryBeneficiaryId());

        // When there is no helper, or startEnrolment returns false, the button stops and the main
        // screen opens here. When enrolment starts, neither happens here and the button stays
        // loading.
        if (fingerprintHelper == null || !fingerprintHelper.startEnrolment(activity)) {
            if (button != null) {
                button.setLoading(false);
            }
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }

    @Override
    public void onError(int code, String message) {
        if (button != null) {
            button.setLoading(false);
        }
    }
}
