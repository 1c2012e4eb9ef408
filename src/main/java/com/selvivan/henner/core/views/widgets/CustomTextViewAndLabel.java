/*
 * A horizontal LinearLayout that builds its own two text views in code instead of inflating a
 * layout. The label takes the remaining width and the value sits at the right at its natural size.
 * The setters send text and color to one child or the other.
 */
package com.selvivan.henner.core.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

/** One row: a label and its value side by side. */
public class CustomTextViewAndLabel extends LinearLayout {

    private final CustomFontTextView label;
    private final CustomFontTextView text;

    public CustomTextViewAndLabel(Context context) {
        // The code-only constructor passes null attributes to the two-argument constructor.
        this(context, null);
    }

    public CustomTextViewAndLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new CustomFontTextView(context);
        text = new CustomFontTextView(context);
        // A zero width with weight 1 lets the label fill whatever space the value leaves. For
        // example, a long label wraps instead of pushing the value off the row.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabels(String labels) {
        // Sets the label child's text, not the value.
        label.setText(labels);
    }

    public void setText(String value) {
        // Sets the value child's text. It takes a String, so it sits alongside LinearLayout's
        // methods and does not override a TextView method.
        text.setText(value);
    }

    public void setLabelColor(@ColorInt int color) {
        label.setTextColor(color);
    }

    public void setTextColor(@ColorInt int color) {
        text.setTextColor(color);
    }
}
