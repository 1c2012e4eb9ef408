/*
 * Adapter over the platform's one-line text row; subclasses choose the shown text by overriding
 * getLabel, and getView lets ArrayAdapter inflate or recycle the row before overwriting its text.
 */
package app.navigation.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** A one-line list of items, each shown by {@link #getLabel}. */
public class ItemAdapter<T> extends ArrayAdapter<T> {

    public ItemAdapter(Context context, List<T> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    /**
     * The default is String.valueOf, so a null item shows "null".
     */
    protected String getLabel(T item) {
        return String.valueOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a single TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getLabel(getItem(position)));
        return view;
    }
}
