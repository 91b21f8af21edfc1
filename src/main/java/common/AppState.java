package common;

import java.io.File;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Locale;

/** Process-wide state that Application sets while attaching: the cache folder and the signature verdict. */
public final class AppState {
    /**
     * SHA-256 of the release signing certificate that the app trusts. The maker's certificate is not
     * held here, so no certificate that this project makes or holds matches it.
     */
    static final String TRUSTED_CERT_SHA256 = "0000000000000000000000000000000000000000000000000000000000000000";

    public static File cacheDir;
    /** 2 when the APK is signed by the trusted certificate, 0 otherwise. */
    public static int signatureState;

    private AppState() {
    }

    public static boolean isTrustedCertificate(Certificate certificate) {
        if (certificate == null) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return MessageDigest.isEqual(hex.toString().getBytes(), TRUSTED_CERT_SHA256.getBytes());
        } catch (Exception e) {
            return false;
        }
    }
}
