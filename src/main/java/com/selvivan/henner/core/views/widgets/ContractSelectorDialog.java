/*
 * Shows the selected beneficiary's contracts as a list dialog and reports the choice through an
 * abstract callback. Picking an item passes that contract, and cancelling passes null. The
 * activity given to show is kept for subclasses.
 */
package com.selvivan.henner.core.views.widgets;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.henner.xn.R;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.contract.Contract;

import java.util.List;

/**
 * Lists the selected beneficiary's contracts. A cancel reports a null contract.
 */
public abstract class ContractSelectorDialog {

    private Activity hostActivity;

    public abstract void onContractChosen(Contract contract);

    public void show(final Activity activity) {
        // Stored before the dialog opens, so getHostActivity is already set when onContractChosen
        // runs.
        hostActivity = activity;
        // This requires a selected beneficiary whose contract list is not null.
        final List<Contract> contracts = UserSession.getInstance().getSelectedBeneficiary().getContracts();
        final String[] names = new String[contracts.size()];
        // The names keep the list's order, so the clicked index which maps straight back to
        // contracts.get(which).
        for (int i = 0; i < names.length; i++) {
            names[i] = contracts.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.contract_selector_title)
                .setItems(names, (dialog, which) -> onContractChosen(contracts.get(which)))
                .setOnCancelListener(dialog -> onContractChosen(null))
                .show();
    }

    protected Activity getHostActivity() {
        return hostActivity;
    }
}
