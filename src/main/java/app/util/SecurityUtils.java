package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import common.AppState;

/** Checks that a plugin archive is signed, intact, and signed by the certificate the app trusts. */
public final class SecurityUtils {
    private SecurityUtils() {
    }

    /**
     * Every file entry outside META-INF must verify against the archive's signature, and every
     * signer of it must be the trusted certificate. Anything else (unsigned, altered, unreadable
     * or foreign-signed) is refused.
     */
    public static boolean verifyPluginSignature(String path) {
        if (path == null) return false;
        try (JarFile jar = new JarFile(path, true)) {
            byte[] buffer = new byte[16384];
            boolean anyFile = false;
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                // Reading to the end makes the jar verifier check the entry's digest.
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) >= 0) {
                        // reads only to verify
                    }
                }
                CodeSigner[] signers = entry.getCodeSigners();
                if (signers == null || signers.length == 0) return false;
                for (CodeSigner signer : signers) {
                    Certificate[] chain = signer.getSignerCertPath().getCertificates().toArray(new Certificate[0]);
                    if (chain.length == 0 || !AppState.isTrustedCertificate(chain[0])) return false;
                }
                anyFile = true;
            }
            return anyFile;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
