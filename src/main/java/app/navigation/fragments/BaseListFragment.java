/*
 * Builds an indexed list screen in code: a ListView that takes the free width, beside an IndexBar.
 * setItems sorts items by the header a subclass gives for each one and stores them in a
 * LinkedHashSet, which keeps the sorted order and holds each equal item once. A tap on a row
 * passes that row's item to onItemSelected, and loadArguments runs once the view exists. The
 * IndexBar walks the list's items and adds one tappable letter for each run of equal headers.
 */
package app.navigation.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Indexed list screen: items sorted by their header, a side bar with one entry per header that
 * scrolls the list to it, and a tap reported to onItemSelected.
 */
public abstract class BaseListFragment extends Fragment {
    protected ListView listView;
    protected IndexBar indexBar;

    /**
     * Holds the order from the last setItems call; an item equal to one already added is dropped.
     */
    private final Set<Object> items = new LinkedHashSet<>();

    protected abstract void loadArguments();

    protected abstract void onItemSelected(Object item);

    protected abstract String getItemHeader(Object item);

    protected void setItems(Collection<?> newItems) {
        List<Object> sorted = new ArrayList<>(newItems);
        // Headers are compared with String.compareTo, so the order is case-sensitive and every
        // header must be non-null. The sort is stable, so items with equal headers keep their
        // input order.
        Collections.sort(sorted, (a, b) -> getItemHeader(a).compareTo(getItemHeader(b)));
        items.clear();
        items.addAll(sorted);
    }

    protected Set<Object> getItems() {
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setBackgroundColor(Color.WHITE);
        listView = new ListView(getContext());
        indexBar = new IndexBar(getContext());
        // Zero width with weight 1 gives the list all the space the bar does not use.
        root.addView(listView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(indexBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener((parent, view, position, id) -> onItemSelected(parent.getItemAtPosition(position)));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses load their data here, after the list and the bar exist.
        loadArguments();
    }

    /** Side bar with one letter per header of the list's items; a tap selects its first item. */
    public class IndexBar extends LinearLayout {
        IndexBar(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        public void setListView(ListView list) {
            removeAllViews();
            String last = null;
            for (int i = 0; i < list.getCount(); i++) {
                String header = getItemHeader(list.getItemAtPosition(i));
                // A letter is added only where the header changes, so the list's adapter must be
                // sorted by header. For example, headers A, A, B give a letter A that jumps to 0
                // and a letter B that jumps to 2.
                if (!header.equals(last)) {
                    last = header;
                    // The index is copied into a final local so that each letter's listener keeps
                    // its own position.
                    final int position = i;
                    TextView letter = new TextView(getContext());
                    letter.setText(header);
                    letter.setOnClickListener(v -> list.setSelection(position));
                    addView(letter);
                }
            }
        }
    }
}
