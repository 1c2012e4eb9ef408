/*
 * Read-only holder of the rates answer: with no setters and no constructor, colsNumber stays 0 and
 * rates stays null unless something fills the fields.
 */
package app.beneficiary.rates;

import com.selvivan.henner.core.models.hennerpass.HennerPassRate;

import java.util.ArrayList;

/** A Henner pass's rate rows and which of their two rate columns it shows. */
public class HennerPassRates {

    private int colsNumber;

    private ArrayList<HennerPassRate> rates;

    public int getColsNumber() {
        return colsNumber;
    }

    public ArrayList<HennerPassRate> getRates() {
        return rates;
    }
}
