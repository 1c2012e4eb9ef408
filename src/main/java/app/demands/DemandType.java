package app.demands;

import com.henner.xn.R;

/**
 * Each constant bundles the string, drawable and color resource ids that render one demand entry.
 * Some icons are given as raw numeric ids, not named R fields.
 */
public enum DemandType {
    MANAGE_CONTRACT(R.string.my_demands_grid_my_contract,2131231028,R.color.demands_primary_one), FORMS(R.string.my_demands_grid_forms,R.drawable.ic_form,R.color.demands_primary_three),
    ECLAIMING(R.string.my_demands_grid_eclaiming,2131230995,R.color.demands_primary_six), HOSPITAL_HELP(R.string.my_demands_grid_hospital_help,2131231068,R.color.demands_primary_three),
    /**
     * FREE_REQUEST passes 0 for icon and color, and 0 is never a valid Android resource id.
     */
    OTHER_DEMANDS(R.string.my_demands_grid_other_demands,2131230962,R.color.demands_primary_two),NEW_MESSAGE(R.string.my_demands_grid_new_message,2131231062,R.color.demands_primary_one),FREE_REQUEST(R.string.my_demands_grid_free_request,0,0);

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
