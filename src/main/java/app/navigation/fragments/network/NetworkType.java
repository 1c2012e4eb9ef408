/*
 * Maps each of three network kinds to a string resource id; getNameRes returns that id for
 * whatever shows the kind's label.
 */
package app.navigation.fragments.network;

import com.henner.xn.R;

/** The care-network kinds and their display names. */
public enum NetworkType {
    Other(R.string.network_type_other),
    CarteBlanche(R.string.network_type_carte_blanche),
    ResMed(R.string.network_type_resmed);

    private final int nameRes;

    NetworkType(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
