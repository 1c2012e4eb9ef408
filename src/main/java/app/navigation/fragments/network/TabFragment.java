/*
 * Base for a network-section list tab. The fragment's whole view is a ListView it creates itself,
 * and every resume calls reloadData, which by default just calls the subclass's createAdapter to
 * rebuild the content. Subclasses keep their adapter through setAdapter and attach it with
 * setUpList. Item clicks arrive through the favorites-adapter callback and go to the host activity
 * according to the item's runtime type.
 */
package app.navigation.fragments.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selvivan.henner.core.activities.BaseActivity;
import com.selvivan.henner.core.models.networkCare.NetworkCare;
import com.selvivan.henner.core.models.resMed.ResMedPartner;
import com.selvivan.henner.xn.activities.MainActivity;

import app.di.ui.adapters.FavoritesAdapter;

/**
 * One tab of the network section: a list filled by createAdapter, reloaded on each resume; a tapped
 * item opens its details.
 */
public abstract class TabFragment extends Fragment implements FavoritesAdapter.OnFavoriteClickListener {
    private ListView listView;
    private BaseAdapter listAdapter;

    protected abstract void createAdapter();

    protected void reloadData() {
        createAdapter();
    }

    protected void setAdapter(BaseAdapter adapter) {
        listAdapter = adapter;
    }

    protected ListView getListView() {
        return listView;
    }

    protected BaseAdapter getListAdapter() {
        return listAdapter;
    }

    protected void setUpList(ListView listView, BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new ListView is made each time the view is built, so getListView returns null before
        // onCreateView and a new instance after the view is recreated.
        listView = new ListView(getContext());
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not once at creation, means data changed on another screen
        // shows up whenever this tab comes back to the foreground.
        reloadData();
    }

    @Override
    public void onFavoriteClick(Object item) {
        // ResMedPartner items need a MainActivity host; every other item is cast to NetworkCare,
        // so only those two types may reach this callback.
        if (item instanceof ResMedPartner) {
            ((MainActivity) getActivity()).showResMedDetails((ResMedPartner) item);
        } else {
            ((BaseActivity) getActivity()).showNetworkCareDetails((NetworkCare) item);
        }
    }
}
