/*
 * Lists favourites of two model types in one adapter and shows each item's name. A tap passes the
 * tapped object itself to the listener, which must tell the two types apart.
 */
package app.di.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivan.henner.core.models.networkCare.NetworkCare;
import com.selvivan.henner.core.models.resMed.ResMedPartner;

import java.util.List;

/** The favourite NetworkCare and ResMedPartner items, one name per row. */
public class FavoritesAdapter extends BaseAdapter {
    public interface OnFavoriteClickListener {
        void onFavoriteClick(Object item);
    }

    private final Context context;
    private final List<Object> items;
    private final OnFavoriteClickListener listener;

    public FavoritesAdapter(Context context, List<Object> items, OnFavoriteClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when given; simple_list_item_1 is a bare TextView, hence the
        // cast.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        Object item = items.get(position);
        // Anything that is not a NetworkCare is cast to ResMedPartner, so the list must hold only
        // these two types or this throws ClassCastException.
        view.setText(item instanceof NetworkCare ? ((NetworkCare) item).getName() : ((ResMedPartner) item).getName());
        view.setOnClickListener(v -> listener.onFavoriteClick(item));
        return view;
    }
}
