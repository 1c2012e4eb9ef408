/*
 * Adds nothing to AppCompatTextView. All three constructors pass straight to the base class, so
 * code, XML inflation and styled inflation behave as they do for the base class.
 * CustomTextViewAndLabel builds two of these with the context-only constructor.
 */
package com.selvivan.henner.core.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** TextView with the app font (the platform default here). */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
