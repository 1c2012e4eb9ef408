/*
 * Lists the UserSession beneficiaries in a ListView built in code, with one simple_list_item_1 row
 * for each getDisplayName(true) label. A tap saves the chosen id to AppPreferences, where it
 * outlives the process, and to the session, and then drives the host activity.
 */
package app.navigation.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selvivan.henner.core.activities.BaseMainActivity;
import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.user.Beneficiary;

import java.util.ArrayList;
import java.util.List;

import app.navigation.util.AppPreferences;

/**
 * The session's beneficiaries, one name per row. A tap stores the choice and goes on with the
 * main screen's start: details loaded and pushed, home tab.
 */
public class SelectBeneficiaryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One list supplies both the labels and the click lookup, so row n always maps to
        // beneficiary n; an empty list gives an empty view.
        final List<Beneficiary> beneficiaries = UserSession.getInstance().getBeneficiaries();
        final List<String> names = new ArrayList<>();
        for (Beneficiary beneficiary : beneficiaries) {
            names.add(beneficiary.getDisplayName(true));
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Names were added in list order, so the position indexes the original list; for
            // example, tapping the third row picks beneficiaries.get(2).
            final String beneficiaryId = beneficiaries.get(position).getId();
            // This cast throws ClassCastException unless the host activity is a BaseMainActivity.
            final BaseMainActivity activity = (BaseMainActivity) getActivity();
            AppPreferences.setSelectedPersonId(beneficiaryId);
            UserSession.getInstance().setSelectedBeneficiaryId(beneficiaryId);
            // Both stores already hold the new id before the details load is started.
            activity.loadBeneficiaryDetails();
            activity.navigateToTab(0);
        });
        return list;
    }
}
