/*
 * Shows an indexed list of GenericKeyValueItem entries passed in the arguments under
 * "listStringKey". Choosing an item with a non-blank value stores that value as the session's last
 * search text and pops the back stack, returning to the previous screen. Section headers come from
 * the first letter of each value.
 */
package app.valsano.ui;

import android.os.Bundle;

import com.selvivan.henner.core.activities.BaseActivity;
import com.selvivan.henner.core.models.GenericKeyValueItem;
import com.selvivan.henner.core.models.UserSession;

import app.navigation.fragments.BaseListFragment;
import app.navigation.views.adapters.KeyValueAdapter;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class KeyValueListFragment extends BaseListFragment {
    @Override
    protected void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // The items must be stored before setUpAdapter runs, because it reads them back
            // through getItems.
            setItems(args.getParcelableArrayList("listStringKey"));
            setUpAdapter();
            ((BaseActivity) getActivity()).setProgressVisible(false);

        }
    }

    @Override
    protected void onItemSelected(Object objectItem) {
        if (objectItem instanceof GenericKeyValueItem) {
            GenericKeyValueItem item = (GenericKeyValueItem) objectItem;
            // The value is stored as the last search text only when it is not blank.
            if (StringUtils.isNotBlank(item.getValue())) {
                UserSession.getInstance().setLastSearchText(item.getValue());
                // The screen closes only for a usable value; a blank value leaves the list open.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    private void setUpAdapter() {
        if (listView != null) {
           // The item set is copied into an ArrayList for the adapter, so the row order follows
           // the set's iteration order.
           Set<Object>list = getItems();
            KeyValueAdapter adapter = new KeyValueAdapter(
                    getContext(), new ArrayList<>(list));
            listView.setAdapter(adapter);
            // Attaches the index bar to the same list view so its letters can navigate the rows.
            indexBar.setListView(listView);
        }
    }
    @Override
    protected String getItemHeader(Object item) {
        // The header is the upper-cased first character of the trimmed value, so "  paris" gives
        // "P".
        return ((GenericKeyValueItem) item).getValue().trim().substring(0, 1).toUpperCase(Locale.getDefault());
    }


}
