/*
 * Shows the session's favorite items through a FavoritesAdapter, while reloadData only defers to
 * the parent tab.
 */
package app.valsano.ui;

import app.navigation.fragments.network.TabFragment;
import app.di.ui.adapters.FavoritesAdapter;
import com.selvivan.henner.core.models.UserSession;

public class NetworkListFragment extends TabFragment {

    @Override
    protected void createAdapter() {
        // The adapter is set before setUpList, which reads it back through getListAdapter.
        setAdapter(new FavoritesAdapter(getContext(), UserSession.getInstance().getFavoriteItems(), this));
        setUpList(getListView(), getListAdapter());
    }

    @Override
    protected void reloadData() {
        super.reloadData();
    }
}
