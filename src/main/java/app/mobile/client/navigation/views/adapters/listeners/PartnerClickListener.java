/*
 * Callbacks for taps on partner rows: the call button (with the partner's name), a tap on the row
 * itself, and a selection by position.
 */
package app.mobile.client.navigation.views.adapters.listeners;

import android.view.View;

/** Clicks on the rows of a PartnerAdapter; view is the row. */
public interface PartnerClickListener {
    void onCallClick(int position, View view, String partnerName);

    void onItemClick(int position, View view);

    void onItemSelected(int position);
}
