/*
 * Login-menu entry kinds, each tied to the string resource of its title; MenuType lists them in
 * menu order.
 */
package com.selvivan.henner.core.models;

import com.henner.xn.R;

/** The kinds of entry of the login menu. */
public enum DocumentType {
    HENNER_PASS(R.string.menu_henner_pass), NETWORK_CARE(R.string.menu_network_care), TP_CARD(R.string.menu_tp_card), LOGIN(R.string.menu_login);

    private final int titleRes;

    DocumentType(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
