/*
 * Swaps the button's text for an ellipsis while loading and restores the saved text afterwards,
 * keeping the enabled state in step.
 */
package com.selvivan.henner.core.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** A button that, while loading, is disabled and shows an ellipsis in place of its label. */
public class LoaderButton extends AppCompatButton {

    /**
     * Holds the text saved when loading began, and null means no load is in progress; repeated
     * setLoading(true) calls therefore keep the first label rather than saving the ellipsis.
     */
    private CharSequence label;

    public LoaderButton(Context context) {
        super(context);
    }

    public LoaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoading(boolean loading) {
        setEnabled(!loading);
        if (loading && label == null) {
            label = getText();
            setText("\u2026");
        } else if (!loading && label != null) {
            setText(label);
            label = null;
        }
    }
}
