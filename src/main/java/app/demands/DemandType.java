package app.demands;

import com.henner.xn.R;

/**
 * Each constant bundles the string, drawable and color resource ids that render one demand entry.
 */
public enum DemandType {
    MANAGE_CONTRACT(R.string.my_demands_grid_my_contract,R.drawable.ic_demand_contract,R.color.demands_primary_one), FORMS(R.string.my_demands_grid_forms,R.drawable.ic_form,R.color.demands_primary_three),
    ECLAIMING(R.string.my_demands_grid_eclaiming,R.drawable.ic_demand_eclaiming,R.color.demands_primary_six), HOSPITAL_HELP(R.string.my_demands_grid_hospital_help,R.drawable.ic_demand_hospital,R.color.demands_primary_three),
    /**
     * FREE_REQUEST passes 0 for icon and color, and 0 is never a valid Android resource id.
     */
    OTHER_DEMANDS(R.string.my_demands_grid_other_demands,R.drawable.ic_demand_other,R.color.demands_primary_two),NEW_MESSAGE(R.string.my_demands_grid_new_message,R.drawable.ic_demand_message,R.color.demands_primary_one),FREE_REQUEST(R.string.my_demands_grid_free_request,0,0);

    public int getColorRes() {
        return colorRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /** The title res id. */
    private final int titleRes;
    /** The icon res id. */
    private final int iconRes;
    /** The color res id. */
    private final int colorRes;
    /**
     * Instantiates a new demand type.
     */
    DemandType(final int title,final int icon,final int color) {
        titleRes = title;
        iconRes = icon;
        colorRes = color;
    }
}
