/*
 * Exposes the main activity layout id as a named constant.
 */
package app.navigation;

import com.henner.xn.R;

public final class LayoutResources {
    public static final int activityMain = R.layout.activity_main;
}
