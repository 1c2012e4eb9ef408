// Stand-in for support.core.hardware.fingerprint.result.FingerprintResult (fingerprint library, not served): the outcome of a successful fingerprint authentication.
package support.core.hardware.fingerprint.result;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintResult {

    private final FingerprintManagerCompat.CryptoObject cryptoObject;

    public FingerprintResult(FingerprintManagerCompat.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public FingerprintManagerCompat.CryptoObject getCryptoObject() {
        return cryptoObject;
    }
}
