/*
 * Reuses the demands conversation list with a PhoneAdapter and opens the phone dialer for it.
 * dialPhone fills the R.string.tel format with the session's valid contract code. If CALL_PHONE is
 * not granted, it requests that permission instead of opening the dialer.
 * onRequestPermissionsResult then either retries dialPhone or opens the dialer directly.
 */
package app.demands;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.selvivan.henner.core.models.UserSession;
import com.selvivan.henner.core.models.messaging.Conversation;
import com.henner.xn.R;

import app.di.ui.adapters.PhoneAdapter;
import app.navigation.fragments.messaging.MyDemandsFragment;
import app.navigation.views.adapters.ItemAdapter;

import java.util.List;

public class PhoneDialFragment extends MyDemandsFragment {
    /**
     * Request code used to recognise this fragment's permission result in
     * onRequestPermissionsResult.
     */
    private static final int ASK_CALL_PHONE_PERMISSION = 291;
    @Override
    protected ItemAdapter createAdapter(final Context context, final List<Conversation> conversationList) {
        // The fragment itself is passed to the adapter alongside the context and the
        // conversations.
        return new PhoneAdapter(context, conversationList, this);
    }

    public void dialPhone() {
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        // The tel URI comes from a string resource formatted with the contract code that
        // UserSession.findValidContractCode returns.
        intent.setData(Uri.parse(getString(R.string.tel, UserSession.getInstance().findValidContractCode())));
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing the intent is not started here; the result callback
            // decides what happens next.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, ASK_CALL_PHONE_PERMISSION);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, final int... grantResults) {
        // Retries only for this fragment's request code and a single granted result. A denial, or
        // a cancelled prompt with empty results, still opens the dialer, which needs no permission.
        if (requestCode == ASK_CALL_PHONE_PERMISSION && (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            dialPhone();
        } else if (requestCode == ASK_CALL_PHONE_PERMISSION) {
            // The same dial intent is built inline, so a refused permission does not trigger
            // another request through dialPhone.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.tel, UserSession.getInstance().findValidContractCode()))));
        }
    }

}
