/*
 * Exposes the toolbar drawable padding dimension id as a named constant.
 */
package app.navigation;

import com.henner.xn.R;

public final class DimensionIds {
    public static final int drawablePadding = R.dimen.toolbar_drawable_padding;
}
