/*
 * Fetches the member's beneficiaries through ApiClient.enqueue and acts as its own callback for
 * the reply. On success, store copies the beneficiaries, contracts, primary id and optional
 * package consumption into the UserSession singleton. UserCallback reuses store after login. Both
 * outcomes stop the optional LoaderButton, and an error shows a dialog when the context can.
 */
package com.selvivan.henner.core.network.member;

import android.content.Context;

import com.selvivan.henner.core.activities.BaseActivity;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.response.BeneficiariesResponse;
import com.selvivan.henner.core.views.widgets.LoaderButton;

/**
 * Loads the member's beneficiaries and contracts (with package consumption when asked) into the
 * session, through ApiClient.enqueue. The button, if any, stops loading on both outcomes.
 */
public class BeneficiaryRequest implements ApiCallback<BeneficiariesResponse> {

    private final Context context;

    private final LoaderButton button;

    private final boolean withPackageCare;

    public BeneficiaryRequest(Context context, LoaderButton button, Boolean withPackageCare) {
        this.context = context;
        this.button = button;
        // Passing a null Boolean counts as false, so the query always reads "true" or "false".
        this.withPackageCare = Boolean.TRUE.equals(withPackageCare);
    }

    public boolean isWithPackageCare() {
        return withPackageCare;
    }

    /**
     * Beneficiaries and contracts must both be non-null.
     */
    public static void store(BeneficiariesResponse response) {
        UserSession session = UserSession.getInstance();
        // The list is stored as it arrived, then loaded together with the contracts so the session
        // can link them. Both steps use the same response list.
        session.setBeneficiaries(response.getBeneficiaries());
        session.loadBeneficiaries(response.getBeneficiaries(), response.getContracts());
        session.setPrimaryBeneficiaryId(response.getPrimaryBeneficiaryId());
        // When the reply has no package consumption, because it was not requested, the session
        // keeps the value it already had rather than clearing it.
        if (response.getPackageConsumption() != null) {
            session.setPackageConsumptionResponse(response.getPackageConsumption());
        }
    }

    @Override
    public void onSuccess(BeneficiariesResponse data, String message) {
        // A success without data skips storing but still stops the button.
        if (data != null) {
            store(data);
        }
        if (button != null) {
            button.setLoading(false);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (button != null) {
            button.setLoading(false);
        }
        // The error dialog appears only when the context is a BaseActivity. For any other context
        // the message is not shown.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showErrorDialog(message);
        }
    }
}
