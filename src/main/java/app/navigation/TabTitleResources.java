/*
 * Gives the drawable id for each main tab (home, refunds, network care, health and account), plus
 * the two toolbar icons for the label and the password.
 */
package app.navigation;

import com.henner.xn.R;

// Drawables of the tabs and the toolbar label.
public final class TabTitleResources {
    public static final int homeTab = R.drawable.ic_tab_home;
    public static final int refundsTab = R.drawable.ic_tab_refunds;
    public static final int networkCareTab = R.drawable.ic_tab_network_care;
    public static final int healthTab = R.drawable.ic_tab_health;
    public static final int accountTab = R.drawable.ic_tab_account;
    public static final int labelIcon = R.drawable.ic_toolbar_label;
    public static final int passwordIcon = R.drawable.ic_toolbar_password;
}
