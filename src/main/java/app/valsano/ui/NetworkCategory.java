/*
 * Defines the network categories, each holding a name, an icon, a text color and a background
 * color resource id. getAvailableTypes returns the categories the current session may see, keeping
 * declaration order.
 */
package app.valsano.ui;

import com.selvivan.henner.core.models.UserSession;
import com.henner.xn.R;

import app.navigation.fragments.network.NetworkType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum NetworkCategory {
    /**
     * The name resource is taken from the matching NetworkType constant, so both enums share the
     * same label.
     */
    Other(NetworkType.Other.getNameRes(), R.drawable.ic_network_other, R.color.white, R.color.windows_blue),
    CarteBlanche(NetworkType.CarteBlanche.getNameRes(), R.drawable.ic_network_carte_blanche, R.color.windows_blue, R.color.white),
    ResMed(NetworkType.ResMed.getNameRes(), R.drawable.ic_network_resmed, R.color.turquoise_blue, R.color.white);

    private int nameRes;
    private int iconRes;
    private int textColorRes;
    private int backgroundColorRes;

    NetworkCategory(int nameRes, int iconRes, int textColorRes, int backgroundColorRes) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.textColorRes = textColorRes;
        this.backgroundColorRes = backgroundColorRes;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    public int getNameRes() { return nameRes; }

    /**
     * Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that allows remove.
     * For example, with authorization D and without K the result is [Other, CarteBlanche]; with
     * neither, it is empty.
     */
    public static List<NetworkCategory> getAvailableTypes() {
         List<NetworkCategory> list = new ArrayList(Arrays.asList(NetworkCategory.values()));

        // Remove the network items the user is not authorized to access
        if (!UserSession.getInstance().isAuthorizationD()) {
            list.remove(NetworkCategory.Other);
            list.remove(NetworkCategory.CarteBlanche);
        }

        // Not auth k
        if (!UserSession.getInstance().isAuthorizationK()) {
            list.remove(NetworkCategory.ResMed);
        }
        return list;
    }
}
