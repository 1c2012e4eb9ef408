/*
 * Shows a dialog that lists the labels of the session's membership languages. It passes the chosen
 * item to the abstract onLanguageSelected callback, which subclasses implement.
 */
package com.selvivan.henner.core.views.widgets;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.henner.xn.R;
import com.selvivan.henner.core.models.GenericKeyValueItem;
import com.selvivan.henner.core.models.UserSession;

import java.util.List;

/**
 * Picks one of the session's certificate languages. A cancel reports null.
 */
public abstract class LanguagePicker {

    public abstract void onLanguageSelected(GenericKeyValueItem language);

    public void showLanguagePicker(final Activity activity) {
        // The list is read once and captured by the click lambda, so the index `which` maps back
        // to the same item whose label sits at that position.
        final List<GenericKeyValueItem> languages = UserSession.getInstance().getMembershipLanguages();
        final String[] labels = new String[languages.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = languages.get(i).getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.language_picker_title)
                .setItems(labels, (dialog, which) -> onLanguageSelected(languages.get(which)))
                .setOnCancelListener(dialog -> onLanguageSelected(null))
                .show();
    }
}
