/*
 * Runs one fingerprint authentication per resumed period inside a message dialog and reports the
 * outcome to its target fragment. setupDialog must come before the dialog is shown. It stores the
 * purpose and cipher read in onResume and sets the style, which DialogFragment applies only when
 * it creates the dialog. onResume starts authentication with a fresh CancellationSignal and
 * onPause cancels it, so leaving and returning restarts the sensor. The signal field also marks an
 * active attempt: it is nulled on success and before cancelling, so errors after either are not
 * reported.
 */
package app.client.modules.shared.base.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DialogFragment;

import com.henner.xn.R;

import app.client.modules.shared.util.FingerprintHelper;

import javax.crypto.Cipher;

/**
 * Asks for a fingerprint bound to a Cipher and reports to its target fragment (a
 * {@link FingerprintDialogListener}) with the purpose given to setupDialog. Error codes are the
 * platform's FingerprintManager codes.
 */
public class FingerprintDialogFragment extends DialogFragment {

    public interface FingerprintDialogListener {
        void onFingerprintAuthenticated(int purpose, FingerprintManagerCompat.AuthenticationResult result);

        void onFingerprintDismissed(int purpose);

        void onFingerprintError(int code, int purpose);
    }

    private int purpose;
    private Cipher cipher;
    private CancellationSignal cancellationSignal;

    public static FingerprintDialogFragment newInstance() {
        return new FingerprintDialogFragment();
    }

    /** Purpose reported back, cipher to authenticate, and dialog theme (0: default). */
    public void setupDialog(int purpose, Cipher cipher, int theme) {
        this.purpose = purpose;
        this.cipher = cipher;
        setStyle(STYLE_NORMAL, theme);
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    private FingerprintDialogListener getListener() {
        // The target fragment must be set and must implement FingerprintDialogListener; otherwise
        // a callback fails with NullPointerException or ClassCastException.
        return (FingerprintDialogListener) getTargetFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setMessage(R.string.fingerprint_dialog_message)
                .setNegativeButton(R.string.fingerprint_dialog_cancel, (dialog, which) -> getListener().onFingerprintDismissed(purpose))
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        cancellationSignal = new CancellationSignal();
        FingerprintHelper.getDevice().authenticate(requireContext(), new FingerprintManagerCompat.CryptoObject(cipher), cancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        cancellationSignal = null;
                        // Any onPause caused by this dismissal finds the signal already null and
                        // cancels nothing.
                        dismissDialog();
                        getListener().onFingerprintAuthenticated(purpose, result);
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        if (cancellationSignal != null) {
                            getListener().onFingerprintError(errMsgId, purpose);
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            CancellationSignal signal = cancellationSignal;
            // Cleared before cancel(), so the error the platform reports for this cancellation is
            // not passed to the listener.
            cancellationSignal = null;
            signal.cancel();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        getListener().onFingerprintDismissed(purpose);
    }
}
