/*
 * Adds nothing to AppCompatEditText. Both constructors pass straight to the base class, so
 * creating it in code or inflating it from XML behaves the same as the base class.
 */
package com.selvivan.henner.core.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** EditText with the app font (the platform default here). */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
