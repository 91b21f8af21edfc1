/*
 * Keeps a single RSA key pair for ADB authentication. Holder builds it the first time INSTANCE is
 * used, in the app's files directory. loadOrCreate reads both stored files if they are there, and
 * otherwise generates a pair and writes it.
 */
package tls;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import app.util.AppUtils;

/**
 * The RSA key this app authenticates to adbd with. It is made once and kept in the app's files
 * (adbkey, adbkey.pub), so the user allows it on the device only once.
 */
public final class AdbKeyStore {
    public final KeyPair keyPair;

    AdbKeyStore(File dir) {
        this.keyPair = loadOrCreate(dir);
    }

    static KeyPair loadOrCreate(File dir) {
        // With no app context the directory is null, so a new key is made in memory on each run
        // and is never stored.
        File privateFile = dir == null ? null : new File(dir, "adbkey");
        File publicFile = dir == null ? null : new File(dir, "adbkey.pub");
        try {
            // Both files must exist; if one is missing, a new pair is made and overwrites them.
            if (privateFile != null && privateFile.isFile() && publicFile.isFile()) {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                // The public key is read as X.509 and the private key as PKCS#8, the encodings
                // that getEncoded wrote below.
                return new KeyPair(
                        factory.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(publicFile.toPath()))),
                        factory.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(privateFile.toPath()))));
            }
        } catch (Exception e) {
            Log.w("AdbKeyStore", "stored ADB key unreadable, making a new one", e);
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            // A failed write throws the same IllegalStateException as a failed generation.
            if (privateFile != null && (dir.isDirectory() || dir.mkdirs())) {
                Files.write(privateFile.toPath(), pair.getPrivate().getEncoded());
                Files.write(publicFile.toPath(), pair.getPublic().getEncoded());
            }
            return pair;
        } catch (Exception e) {
            throw new IllegalStateException("cannot make an ADB key", e);
        }
    }

    public static final class Holder {
        /**
         * The holder class is initialized, and so the key loaded, only once, on first access.
         */
        public static final AdbKeyStore INSTANCE = new AdbKeyStore(keyDir());

        static File keyDir() {
            Context context = AppUtils.getAppContext(null);
            return context == null ? null : context.getFilesDir();
        }
    }
}
