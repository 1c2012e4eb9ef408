/*
 * Lists the prior-agreement form documents fetched from the API and downloads the one the user
 * taps. onViewCreated calls loadForms, which shows the host activity's progress indicator and
 * requests the forms; on success showForms fills the ListView with document titles, or with a
 * single empty-state line. A tap stores the document in selectedDocument and asks for storage
 * permissions, and a grant leads to downloadDocument, which opens the returned content through a
 * view intent built by FileUtils. Every callback hides the progress indicator only while an
 * activity is still attached.
 */
package app.demands;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selvivan.henner.core.activities.BaseActivity;
import com.selvivan.henner.core.models.contract.Document;
import com.selvivan.henner.core.models.forms.PriorAgreementForms;
import com.selvivan.henner.core.network.ApiCallback;
import com.selvivan.henner.core.network.ApiClient;
import com.henner.xn.R;

import app.navigation.fragments.BaseFragment;
import app.navigation.utils.FileUtils;
import app.navigation.util.tracking.AnalyticsAction;
import app.navigation.util.tracking.AnalyticsCategory;
import app.navigation.util.tracking.AnalyticsTracker;

import java.util.List;

public class DocumentsFragment extends BaseFragment {
    private View rootView;

    /**
     * Carries the tapped document across the permission request: onDocumentSelected sets it and
     * onPermissionsGranted reads it. It stays null until the first tap, so a grant before any tap
     * downloads nothing.
     */
    private Document selectedDocument;

    /**
     * Logs the download, shows the progress indicator, then requests the document's content by id.
     * The result is handled asynchronously by the callback below.
     */
    private void downloadDocument(final Document document) {
        // Tracking analytics
        AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.Form.getValue(), AnalyticsAction.Download.getValue(),
                "Formulaire - " + document.getTitle());

        ((BaseActivity) getActivity()).setProgressVisible(true);

        final ApiCallback<Document> callback = new ApiCallback<Document>() {
            @Override
            public void onError(final int statusCode, final String errorMessage) {
                // Tracking analytics
                AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.Form.getValue(), AnalyticsAction.ValidateFail.getValue(),
                        "T\u00e9l\u00e9chargement document erreur");

                // The error can arrive after the fragment was detached, with no activity left.
                if (getActivity() != null) {
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                    ((BaseActivity) getActivity()).setProgressVisible(false);
                }
            }

            @Override
            public void onSuccess(final Document data, final String message) {
                // The viewer launch and the progress reset below are guarded separately, so each
                // one runs only when its own context or activity is still present.
                if (getContext() != null) {
                    // Tracking analytics
                    AnalyticsTracker.trackEvent(getContext(), AnalyticsCategory.DownloadForm.getValue(),
                            AnalyticsAction.Download.getValue(), data.getFileName());
                    try {
                        // The intent is built from the content and file name returned by the
                        // server, not from the listed document. Casting the context to
                        // BaseActivity means the host activity is expected to be a BaseActivity.
                        getContext().startActivity(FileUtils.buildViewFileIntent((BaseActivity) getContext(), data.getContent(), data.getFileName()));
                    } catch (ActivityNotFoundException e) {
                        // Thrown when no installed app handles the file type. The progress
                        // indicator is still hidden below.
                        Toast.makeText(getContext(), "No Application Available to view this file type", Toast.LENGTH_SHORT).show();
                    }
                }

                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setProgressVisible(false);
                }

            }
        };

        // The numeric document id is sent as its decimal string, for example 57 becomes "57".
        ApiClient.getInstance(getContext()).downloadDocument(String.valueOf(document.getId()), callback);
    }

    private void loadForms() {
        ((BaseActivity) getActivity()).setProgressVisible(true);

        // A response that arrives while getActivity() is null is dropped entirely, including the list
        // update.
        final ApiCallback<PriorAgreementForms> callback = new ApiCallback<PriorAgreementForms>() {
            @Override
            public void onError(final int statusCode, final String errorMessage) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setProgressVisible(false);
                }
            }

            @Override
            public void onSuccess(final PriorAgreementForms data,final String message) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setProgressVisible(false);
                    showForms(data);
                }
            }
        };

        // The list is filled only from onSuccess, so a failed request leaves the list unpopulated.
        ApiClient.getInstance(getContext()).getPriorAgreementForms(callback);
    }

    /**
     * Builds one title string per document, in list order. For example, three documents give an
     * array of three titles. An empty list gives a one-slot array holding the empty-state message,
     * and no click listener is attached.
     */
    private void showForms(final PriorAgreementForms forms) {
        final ListView listView = rootView.findViewById(R.id.list);

        final List<Document> documentList = forms.getDocuments();

        // The array always has at least one slot, so the empty-state message has somewhere to go.
        final String[] list = new String[documentList.isEmpty() ? 1 : documentList.size()];

        if (documentList.isEmpty()) {
            list[0] = getString(R.string.my_documents_empty);
        } else {
            for (int i = 0; i < documentList.size(); i++) {
                list[i] = documentList.get(i).getTitle();
            }
        }
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_two));
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.white_two)));

        Resources r = getResources();
        // getDimension already returns pixels, and COMPLEX_UNIT_PX returns its input unchanged, so
        // px equals that dimension. For example, 7.5 is rounded to 8 for the divider height.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                r.getDimension(R.dimen.cardview_vertical_margin),
                r.getDisplayMetrics());
        listView.setDividerHeight(Math.round(px));

        // Each string is bound into the cftv_documents_title view of ui_my_documents_item.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.ui_my_documents_item, R.id.cftv_documents_title, list) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView when it is given one, so the icon is set again
                // on every call.
                final View listItem = super.getView(position, convertView, parent);
                final ImageView iconCategory = listItem.findViewById(R.id.iv_documents_category);
                iconCategory.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_document_category));
                return listItem;
            }
        };

        listView.setAdapter(adapter);
        // With an empty list the single row is only the message, so leaving out the listener keeps
        // a tap from indexing into the empty documentList.
        if (!documentList.isEmpty()) {
            listView.setOnItemClickListener((parent, view, position, id) -> onDocumentSelected(documentList, parent, view, position, id));
        }
    }

    private void onDocumentSelected(final List<Document> documentList, final AdapterView parent, final View view, final int position, final long id) {
        // The position maps straight to a list index because the title array was built in the same
        // order.
        selectedDocument = documentList.get(position);

        // The outcome comes back through onPermissionsGranted or onPermissionsDenied below.
        askPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Kept in a field because showForms looks up the ListView from it after the asynchronous
        // load.
        rootView = inflater.inflate(R.layout.ui_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so a recreated view fetches the forms again.
        loadForms();
    }

    @Override
    protected void onPermissionsGranted() {
        if (selectedDocument != null) {
            downloadDocument(selectedDocument);
        }
    }

    @Override
    protected void onPermissionsDenied() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.storage_permission, Toast.LENGTH_LONG).show();
        }
    }
}
