/*
 * Fades a view in or out through its ViewPropertyAnimator and switches its visibility around the
 * alpha animation.
 */
package app.navigation.util;

import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Fades the view in or out; it is GONE once faded out.
     */
    public static void animateVisibility(final View view, final boolean visible) {
        // Cancelling first stops a running fade, and an end action set with withEndAction is not
        // run on cancel, so a pending GONE from an earlier fade-out cannot hide a view being
        // shown.
        view.animate().cancel();
        if (visible) {
            // Starting from alpha 0 makes each fade-in run the full range, even on a view that was
            // already visible.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f);
        } else {
            view.animate().alpha(0f).withEndAction(() -> view.setVisibility(View.GONE));
        }
    }
}
