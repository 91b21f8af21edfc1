/*
 * Checks that AppState.isTrustedCertificate and DeviceFeatures.isTrustedCertificate both return
 * false in three cases: a certificate generated during the test, null, and every certificate in
 * the running JDK's cacerts store. selfMade builds the generated certificate from raw ASN.1 with
 * Bouncy Castle and parses it through the platform CertificateFactory, so both checks receive an
 * ordinary X509Certificate.
 */
package common;

import static org.junit.Assert.assertFalse;

import app.util.DeviceFeatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/** Nothing this project makes or holds passes the signature check. */
@RunWith(RobolectricTestRunner.class)
public class AppStateCertificateTest {

    /** A self-signed X.509 certificate made here: a fresh EC key signs its own TBS certificate. */
    static Certificate selfMade() throws Exception {
        // Generates a 256-bit EC key afresh on each call, so no two runs share a key or a
        // certificate.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V1TBSCertificateGenerator tbs = new V1TBSCertificateGenerator();
        X500Name name = new X500Name("CN=diplus-test");
        // The serial comes from System.nanoTime. The validity runs from one day before now to 365
        // days after, so the certificate is within its dates while the test runs.
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.nanoTime())));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86_400_000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86_400_000L * 365)));
        // The algorithm set inside the TBS body is the same one placed beside the signature below.
        tbs.setSignature(algorithm);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        TBSCertificate body = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(pair.getPrivate());
        // The signature covers only the DER encoding of the TBS body.
        signer.update(body.getEncoded(ASN1Encoding.DER));
        // The outer SEQUENCE of body, algorithm and signature BIT STRING follows the X.509
        // Certificate layout.
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(body);
        certificate.add(algorithm);
        certificate.add(new DERBitString(signer.sign()));
        X509Certificate parsed = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(certificate).getEncoded(ASN1Encoding.DER)));
        // verify throws if the built certificate's signature does not check against its own public
        // key, so a broken construction fails here instead of reaching the assertions.
        parsed.verify(pair.getPublic());
        return parsed;
    }

    @Test
    public void aSelfMadeCertificateIsRefused() throws Exception {
        Certificate certificate = selfMade();
        assertFalse(AppState.isTrustedCertificate(certificate));
        assertFalse(DeviceFeatures.isTrustedCertificate(certificate));
    }

    @Test
    public void nullIsRefused() {
        assertFalse(AppState.isTrustedCertificate(null));
        assertFalse(DeviceFeatures.isTrustedCertificate(null));
    }

    @Test
    public void everyCertificateOfTheJdkIsRefused() throws Exception {
        // cacerts is read from java.home, which is the JDK running the tests.
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(cacerts)) {
            // With a null password the store loads without its integrity check.
            store.load(in, null);
        }
        int seen = 0;
        for (String alias : Collections.list(store.aliases())) {
            Certificate certificate = store.getCertificate(alias);
            // Aliases that hold no certificate are skipped and not counted.
            if (certificate == null) continue;
            seen++;
            assertFalse(alias, AppState.isTrustedCertificate(certificate));
            assertFalse(alias, DeviceFeatures.isTrustedCertificate(certificate));
        }
        // Keeps the test from passing vacuously when the store turns out to be empty.
        if (seen == 0) throw new AssertionError("no certificates in " + cacerts);
    }
}
