/*
 * Robolectric tests of the pass entry in the login menu. A stored pass code enables the entry, and
 * tapping it loads the beneficiary rates fragment, whose two rate columns are read back as text.
 * An unknown code must show an Unknown pass dialog.
 */
package app.demands;

import static com.selvivan.henner.xn.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.henner.xn.R;
import com.selvivan.henner.xn.TestSupport;
import com.selvivan.henner.xn.activities.AuthentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.navigation.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PassRatesTest {

    private static AuthentActivity tapPass(String code) {
        TestSupport.startServer();
        AppPreferences.preferences().edit().putBoolean("hennerPassEnabled", true).putString("hennerPassCode", code).commit();
        AuthentActivity activity = Robolectric.buildActivity(AuthentActivity.class).setup().get();
        RecyclerView menu = activity.findViewById(R.id.rv_menu);
        // Position 0 is the pass entry, the only entry these preferences enable.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        return activity;
    }

    private static String rows(View root, int id) {
        ViewGroup group = root.findViewById(id);
        // Each row becomes its two TextViews joined and ended by "|", and a hidden column gets a
        // "hidden" prefix; one visible row gives "Consultation :70 %|".
        StringBuilder rows = new StringBuilder(group.getVisibility() == View.VISIBLE ? "" : "hidden");
        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) group.getChildAt(i);
            rows.append(((TextView) row.getChildAt(0)).getText()).append(((TextView) row.getChildAt(1)).getText()).append('|');
        }
        return rows.toString();
    }

    private static void assertRates(String code, String nonDeductible, String deductible) {
        AuthentActivity activity = tapPass(code);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("beneficiaryRatesFragment") != null);
        Fragment rates = activity.getSupportFragmentManager().findFragmentByTag("beneficiaryRatesFragment");
        assertEquals(nonDeductible, rows(rates.getView(), R.id.ll_henner_pass_no_deductibe));
        assertEquals(deductible, rows(rates.getView(), R.id.ll_henner_pass_deductibe));
    }

    @Test
    public void passEntryShowsTheServerRatesSplitInBothColumnModes() {
        // The first code fills the non-deductible column with two rows, the second fills the
        // deductible one; no "hidden" prefix is expected, so both columns stay visible.
        assertRates("HP-JD-100", "Consultation :100 %|Pharmacie :90 %|", "Hospitalisation :20 EUR|");
        assertRates("HP-SM-200", "Consultation :70 %|", "Optique :25 EUR|Dentaire :18 EUR|");
    }

    @Test
    public void anUnknownPassIsReported() {
        tapPass("HP-XX-999");
        // The message is matched across all shown dialogs, not just the latest one.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && "Unknown pass".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
    }
}
