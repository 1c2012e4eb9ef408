// Stand-in for the device's fingerprint sensor and key store: an in-memory AES key, and the sensor's answer set by the caller.
package stubs.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import app.client.modules.shared.util.FingerprintHelper;

public class FingerprintDevice implements FingerprintHelper.Device {

    /** The sensor's answer once a dialog listens: 0 a recognised finger, above 0 that error code, below 0 none. */
    public int answer;

    @Override
    public boolean isReady(Context context) {
        return true;
    }

    @Override
    public Cipher createEncryptCipher() throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("AES").generateKey());
        return cipher;
    }

    @Override
    public void authenticate(Context context, FingerprintManagerCompat.CryptoObject crypto, CancellationSignal cancel,
                             FingerprintManagerCompat.AuthenticationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancel.isCanceled() || answer < 0) {
                return;
            }
            if (answer == 0) {
                callback.onAuthenticationSucceeded(new FingerprintManagerCompat.AuthenticationResult(crypto));
            } else {
                callback.onAuthenticationError(answer, "Fingerprint error " + answer);
            }
        });
    }
}
