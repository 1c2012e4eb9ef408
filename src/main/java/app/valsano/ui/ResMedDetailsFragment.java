/*
 * Shows a partner's details, passed in the arguments under "ResMedDetailsPartner", on top of the
 * care-details screen it extends. onViewCreated hands the partner to setPartner before
 * super.onViewCreated runs, then binds the website, the PDF, the gender and four text lists. Each
 * of those is hidden when empty. Phone-type communication modes are gathered into the phone text,
 * and the first one is copied into the contact of getDetails(). The expanded flag drives the
 * collapsible section, and onActionTracked logs analytics for the go, call and favorite actions.
 */
package app.valsano.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvivan.henner.core.activities.BaseActivity;
import com.selvivan.henner.core.models.resMed.DocumentPDF;
import com.selvivan.henner.core.models.resMed.ResMedCommunicationMode;
import com.selvivan.henner.core.models.resMed.ResMedPartner;
import com.selvivan.henner.core.views.widgets.CustomFontTextView;
import com.henner.xn.R;

import app.navigation.fragments.network.NetworkCareDetailsFragment;
import app.navigation.utils.FileUtils;
import app.navigation.utils.IntentUtils;
import app.navigation.util.tracking.AnalyticsAction;
import app.navigation.util.tracking.AnalyticsCategory;
import app.navigation.util.tracking.AnalyticsTracker;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ResMedDetailsFragment extends NetworkCareDetailsFragment {

    /** Whether the expandable section is shown. */
    private boolean expanded = false;

    /**
     * Logs the website as the analytics label, then opens it in a browser.
     */
    private void openPartnerLink(final ResMedPartner resMedPartner, final View view) {
        // Tracking analytics
        AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.InternationalNetwork.getValue(), AnalyticsAction.Click.getValue(), resMedPartner.getWebsite());
        final Intent intent = IntentUtils.createBrowserIntent(resMedPartner.getWebsite());
        startActivity(intent);
    }

    private void openPdf(final DocumentPDF documentPDF, final View view) {
        // Tracking analytics
        AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.InternationalNetwork.getValue(), AnalyticsAction.Download.getValue(), "PDF Prestataire");
        // The file name is the document name followed directly by its extension, with no separator
        // added.
        final Intent pdfOpenIntent = FileUtils.buildViewPdfIntent((BaseActivity) getContext(), documentPDF.getContent(), documentPDF.getName()+ documentPDF.getExtension());
        getActivity().startActivity(pdfOpenIntent);
    }

    /**
     * A null or empty list hides the text view, and the title too when one is given; phones pass a
     * null title. Otherwise the items are joined with newlines, so ["English", "French"] becomes
     * "English\nFrench".
     */
    private void bindTextList(final List<String> list, final CustomFontTextView customTitle, final CustomFontTextView customText) {
        if (list == null || list.isEmpty()) {
            customText.setVisibility(View.GONE);
            if (customTitle != null) {
                customTitle.setVisibility(View.GONE);
            }
            return;
        }
        final StringBuilder builder = new StringBuilder();
        for (final String item : list) {
            // The newline goes only between items, never before the first one.
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(item);
        }
        customText.setText(builder);
    }

    /**
     * Flips the expanded state, shows or hides the section, and swaps the end arrow icon to match.
     */
    private void toggleExpandable(RelativeLayout rlExpandableLayout, CustomFontTextView expandableTitle, final ScrollView scrollView, View view) {
        expanded = !expanded;
        rlExpandableLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        expandableTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(getContext(), expanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down), null);
        // Posting the scroll lets it run after the visibility change is laid out, so the newly
        // shown section is included.
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carte_resmed_details, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Stays null when there are no arguments, and setPartner receives that null.
        ResMedPartner resMedPartner = null;
        if (getArguments() != null) {
            resMedPartner = getArguments().getParcelable("ResMedDetailsPartner");
        }
        setPartner(resMedPartner);
        super.onViewCreated(view, savedInstanceState);

        // Without a view or a partner, none of the bindings below run.
        if (getView() == null || resMedPartner == null) {
            return;
        }

        final ScrollView scrollView = getView().findViewById(R.id.sv_resmed);
        final TextView url = getView().findViewById(R.id.ctv_url);
        // Unlike the other views, this layout is looked up through the activity rather than the fragment's
        // own view.
        final RelativeLayout rlExpandableLayout = getActivity().findViewById(R.id.rl_resmed_details_expandable);
        final CustomFontTextView expandableTitle = getView().findViewById(R.id.ctv_resmed_expandable_title);
        final RelativeLayout rlPdf = getView().findViewById(R.id.rl_resmed_pdf);
        final CustomFontTextView ctvAgreementsTitle = getView().findViewById(R.id.ctv_agreements_title);
        final CustomFontTextView ctvAgreements = getView().findViewById(R.id.ctv_agreements);
        final CustomFontTextView ctvDescriptionTitle = getView().findViewById(R.id.ctv_description_title);
        final CustomFontTextView ctvDescription = getView().findViewById(R.id.ctv_description);
        final TextView ctvGenderTitle = getView().findViewById(R.id.ctv_gender_title);
        final TextView ctvGender = getView().findViewById(R.id.ctv_gender);
        final CustomFontTextView ctvLanguagesTitle = getView().findViewById(R.id.ctv_languages_title);
        final CustomFontTextView ctvLanguages = getView().findViewById(R.id.ctv_languages);
        final CustomFontTextView ctvSpecialtiesTitle = getView().findViewById(R.id.ctv_specialties_title);
        final CustomFontTextView ctvPhone = getView().findViewById(R.id.cftv_carte_ps_detail_phone);
        final CustomFontTextView ctvSpecialties = getView().findViewById(R.id.ctv_specialties);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Index 2 of the relative compound drawables is the end drawable, which is the arrow
            // tinted here.
            expandableTitle.getCompoundDrawablesRelative()[2].setTint(ContextCompat.getColor(getActivity(), R.color.primary_one));
        } else {
            //noinspection deprecation
            expandableTitle.getCompoundDrawablesRelative()[2].setColorFilter(ContextCompat.getColor(getActivity(), R.color.primary_one), PorterDuff.Mode.MULTIPLY);
        }
        expandableTitle.setOnClickListener(v -> toggleExpandable(rlExpandableLayout, expandableTitle, scrollView, v));

        // The website row is hidden when the website is blank. Otherwise it shows the
        // address and opens it on click.
        if (StringUtils.isBlank(resMedPartner.getWebsite())) {
            url.setVisibility(View.GONE);
        } else {
            url.setText(resMedPartner.getWebsite());
            final ResMedPartner partner = resMedPartner;
            // The effectively final copy lets the lambda capture the partner.
            url.setOnClickListener(v -> openPartnerLink(partner, v));
        }

        final DocumentPDF documentPDF = resMedPartner.getDocumentPdf();
        if (documentPDF == null) {
            // Without a document the PDF row is hidden and gets no click handler.
            rlPdf.setVisibility(View.GONE);
        } else {
            rlPdf.setOnClickListener(v -> openPdf(documentPDF, v));
        }

        // An empty gender hides both its title and its value.
        if (!TextUtils.isEmpty(resMedPartner.getGender())) {
            ctvGender.setText(resMedPartner.getGender());
        } else {
            ctvGenderTitle.setVisibility(View.GONE);
            ctvGender.setVisibility(View.GONE);
        }

        bindTextList(resMedPartner.getAgreements(), ctvAgreementsTitle, ctvAgreements);
        bindTextList(resMedPartner.getLanguages(), ctvLanguagesTitle, ctvLanguages);
        bindTextList(resMedPartner.getSpecialties(), ctvSpecialtiesTitle, ctvSpecialties);
        bindTextList(resMedPartner.getDescriptions(), ctvDescriptionTitle, ctvDescription);

        final List<String> phones = new ArrayList<>();
        // Only modes whose type equals the network_resmed_communication_phone string are kept, in
        // their original order.
        for (final ResMedCommunicationMode communicationMode : resMedPartner.getCommunicationModes()) {
            if (getString(R.string.network_resmed_communication_phone).equals(communicationMode.getType())) {
                phones.add(communicationMode.getValue());
            }
        }
        // With no phones only the phone text is hidden, since no title view is passed.
        bindTextList(phones, null, ctvPhone);
        if (!phones.isEmpty()) {
            // Only the first phone goes into the contact; any others appear only in the phone
            // text.
            getDetails().getContact().setPhoneNumber(phones.get(0));
        }
    }

    /**
     * Maps the clicked view id to an analytics event; any other id logs nothing.
     */
    @Override
    protected void onActionTracked(int id){
        // Tracking analytics
        if (id == R.id.rl_carte_ps_detail_go) {
            AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.InternationalNetwork.getValue(), AnalyticsAction.Go.getValue(), "Aller chez le professionnel");
        } else if (id == R.id.rl_carte_ps_detail_call) {
            AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.InternationalNetwork.getValue(), AnalyticsAction.Call.getValue(), "Appeler le professionnel");
        } else if (id == R.id.cb_favourite) {
            AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.InternationalNetwork.getValue(), AnalyticsAction.Add.getValue(), "Favoris");
        }
    }
}
