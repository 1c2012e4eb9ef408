/*
 * Lists GenericKeyValueItem values in the platform's one-line text row; because the list is typed
 * Object, every element must be a GenericKeyValueItem or the cast in getView throws
 * ClassCastException.
 */
package app.navigation.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvivan.henner.core.models.GenericKeyValueItem;

import java.util.List;

/** One row per GenericKeyValueItem, showing its value. */
public class KeyValueAdapter extends ArrayAdapter<Object> {
    public KeyValueAdapter(Context context, List<Object> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Shows the value, not the label or key; a null value leaves the row empty.
        view.setText(((GenericKeyValueItem) getItem(position)).getValue());
        return view;
    }
}
