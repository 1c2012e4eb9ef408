/*
 * Drives fingerprint enrolment in two calls around a dialog. startEnrolment checks the sensor,
 * builds an encrypting cipher on a user-authenticated key and hands it to the FingerprintCallback
 * with PURPOSE_ENROL. Once the UI has authenticated that cipher, verifyPassword uses it to encrypt
 * the password and saves the result through FingerprintSettings. All sensor and key-store work
 * goes through the static Device, which FingerprintDialogFragment also reads, so setDevice changes
 * it for every helper and dialog at once.
 */
package app.client.modules.shared.util;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.RequiresApi;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Fingerprint enrolment: prepares a key-store Cipher, asks the UI (through the callback) to show
 * the fingerprint dialog with it, and once authenticated encrypts and stores the password.
 * The sensor and key store sit behind {@link Device}, which a stand-in can replace.
 */
@RequiresApi(Build.VERSION_CODES.M)
public class FingerprintHelper {

    /** Enrolment purpose of the fingerprint dialog. */
    public static final int PURPOSE_ENROL = 1;

    public interface FingerprintCallback {
        void onCipherReady(Cipher cipher, int mode);
    }

    /** The device's fingerprint sensor and key store. */
    public interface Device {
        boolean isReady(Context context);

        Cipher createEncryptCipher() throws GeneralSecurityException;

        void authenticate(Context context, FingerprintManagerCompat.CryptoObject crypto, CancellationSignal cancel,
                          FingerprintManagerCompat.AuthenticationCallback callback);
    }

    private static Device device = new SystemDevice();

    private final FingerprintCallback callback;

    public FingerprintHelper(FingerprintCallback callback) {
        this.callback = callback;
    }

    public static Device getDevice() {
        return device;
    }

    public static void setDevice(Device newDevice) {
        device = newDevice;
    }

    /** Offers enrolment when a sensor with an enrolled finger exists; returns whether it was offered. */
    public boolean startEnrolment(Context context) {
        // No sensor or no enrolled finger returns false without calling the callback.
        if (!device.isReady(context)) {
            return false;
        }
        try {
            callback.onCipherReady(device.createEncryptCipher(), PURPOSE_ENROL);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** Encrypts the password with the authenticated cipher and stores it as the fingerprint key. */
    public boolean verifyPassword(String password, FingerprintManagerCompat.CryptoObject cryptoObject) {
        // A missing password, crypto object or cipher stores nothing and returns false.
        if (password == null || cryptoObject == null || cryptoObject.getCipher() == null) {
            return false;
        }
        try {
            Cipher cipher = cryptoObject.getCipher();
            // Because the key is bound to per-use authentication, doFinal works only after the
            // fingerprint has unlocked this cipher; otherwise the GeneralSecurityException below
            // returns false.
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // Stored as Base64(IV), then ':', then Base64(ciphertext). ':' is outside the Base64
            // alphabet and NO_WRAP adds no line breaks, so one split yields both parts. For a
            // 3-byte password: the 16-byte IV gives 24 chars, PKCS7 pads 3 bytes to 16 for another
            // 24, so 49 chars in all.
            FingerprintSettings.setFingerprintKey(Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(encrypted, Base64.NO_WRAP));
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** The platform sensor and the Android key store. */
    private static class SystemDevice implements Device {

        private static final String KEY_NAME = "fingerprintKey";

        @Override
        public boolean isReady(Context context) {
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
            return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        }

        @Override
        public Cipher createEncryptCipher() throws GeneralSecurityException {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Every call generates a new key under the same alias; CBC with PKCS7 padding matches
            // the transformation requested below.
            generator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());
            SecretKey key = generator.generateKey();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Initialising in encrypt mode lets the key store pick a random IV, which
            // verifyPassword reads back with getIV().
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        }

        @Override
        public void authenticate(Context context, FingerprintManagerCompat.CryptoObject crypto, CancellationSignal cancel,
                                 FingerprintManagerCompat.AuthenticationCallback callback) {
            FingerprintManagerCompat.from(context).authenticate(crypto, 0, cancel, callback, null);
        }
    }
}
