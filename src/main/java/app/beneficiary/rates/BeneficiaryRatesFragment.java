/*
 * Shows a list of rates passed in as fragment arguments. It splits them into deductible and
 * non-deductible groups and adds one label row per rate to the matching container of the inflated
 * layout. onCreateView reads the arguments, splits the list, then fills the non-deductible
 * container before the deductible one, so both split lists must exist before either row method
 * runs. The rate mode read from the arguments decides which of each rate's two values is
 * displayed.
 */
package app.beneficiary.rates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.selvivan.henner.core.models.hennerpass.HennerPassRate;
import com.selvivan.henner.core.views.widgets.CustomTextViewAndLabel;
import com.henner.xn.R;

import app.navigation.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BeneficiaryRatesFragment  extends BaseFragment
{
    private List<HennerPassRate> rates;
    private List<HennerPassRate> deductibleRates;
    private List<HennerPassRate> nonDeductibleRates;
    /**
     * Read from the "colsNumber" argument, defaulting to 0. A value of 0 shows each rate's first
     * value, and any other number shows its second value.
     */
    private int rateMode;
    private View rootView;

    private void addNonDeductibleRows()
    {
        LinearLayout nonDeductive = rootView.findViewById(R.id.ll_henner_pass_no_deductibe);

        for (HennerPassRate hennerPassRate : nonDeductibleRates)
        {
            nonDeductive.addView(createRateLabel(hennerPassRate));
        }
    }

    private void addDeductibleRows()
    {
        LinearLayout deductive = rootView.findViewById(R.id.ll_henner_pass_deductibe);

        // An empty deductible list hides the whole deductible container instead of leaving it
        // blank. The non-deductible container has no such check and stays visible even when it is
        // empty.
        if (deductibleRates.isEmpty())
        {
            deductive.setVisibility(View.GONE);
        }
        else  {
            for (HennerPassRate hennerPassRate : deductibleRates)
            {
                CustomTextViewAndLabel deductiveTxt = createRateLabel(hennerPassRate);
                // Deductible rows use the secondary title colour for both label and value, which
                // sets them apart from the non-deductible rows built by the same createRateLabel.
                deductiveTxt.setLabelColor(ContextCompat.getColor(getContext(),R.color.title_secondary));
                deductiveTxt.setTextColor(ContextCompat.getColor(getContext(),R.color.title_secondary));
                deductive.addView(deductiveTxt);
            }
        }
    }

    private CustomTextViewAndLabel createRateLabel(HennerPassRate hennerPassRate)
    {
        CustomTextViewAndLabel labelAndRate = new CustomTextViewAndLabel(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The label text is a formatted string resource with the rate's own label inserted into
        // it.
        labelAndRate.setLabels(getString(R.string.henner_pass_rate_libelle, hennerPassRate.getLabel()));
        // For example, with rateMode 1 the row shows getSecondRate(), and with rateMode 0 it shows
        // getFirstRate().
        labelAndRate.setText(rateMode == 0 ? hennerPassRate.getFirstRate() : hennerPassRate.getSecondRate());

        labelAndRate.setLayoutParams(params);

        return labelAndRate;
    }

    private void splitRates(List<HennerPassRate> hennerPassRates)
    {
        // Fresh lists are made on every call, so calling it again replaces the previous split
        // rather than appending to it. Each rate lands in exactly one list, and input order is
        // kept.
        deductibleRates = new ArrayList<>();
        nonDeductibleRates = new ArrayList<>();
        // Split rates
        for (HennerPassRate rate : hennerPassRates)
        {
            if (rate.isDeductible())
            {
                deductibleRates.add(rate);
            }
            else
            {
                nonDeductibleRates.add(rate);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_beneficiary_rates, container, false);

        // get elements from the arguments
        Bundle args = getArguments();
        if (args != null)
        {
            rates = args.getParcelableArrayList("beneficiaryRatesKey");
            rateMode = args.getInt("colsNumber", 0);
        }

        // Must run before the two row methods, which iterate the lists it creates.
        splitRates(rates);

        addNonDeductibleRows();
        addDeductibleRows();

        return rootView;
    }
}
