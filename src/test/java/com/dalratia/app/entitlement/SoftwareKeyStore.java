/*
 * Registers a JCA provider named AndroidKeyStore with a KeyStore service and an EC
 * KeyPairGenerator. Both serve inner-class objects that share the provider instance's entries map.
 * The generator takes its alias from the KeyGenParameterSpec passed to initialize and stores each
 * generated pair under it. The keystore reads the private key back through getKey and the public
 * key through a wrapping certificate. BouncyCastle does the key maths, and install() must run
 * before any lookup by the provider name.
 */
package com.dalratia.app.entitlement;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Test code only: a software "AndroidKeyStore" for Robolectric, which has no Android Keystore. It keeps EC key pairs in
 * memory under their alias (a key generated with a KeyGenParameterSpec goes under the spec's alias) and hands out a
 * certificate that carries the public key. {@link #install()} puts a fresh, empty one in place.
 */
public final class SoftwareKeyStore extends Provider {
    /**
     * The name Android's own keystore provider uses, so lookups by this name reach this class.
     */
    static final String NAME = "AndroidKeyStore";

    // the key maths: the JDK's EC provider finds no curves inside the Robolectric sandbox
    private static final Provider BC = new BouncyCastleProvider();

    /**
     * One map per provider instance, so a new install() discards every earlier key.
     */
    private final Map<String, KeyPair> entries = new HashMap<>();

    public static void install() {
        // Security.addProvider does nothing if a provider with the same name is installed, so the
        // old one is removed first.
        Security.removeProvider(NAME);
        Security.addProvider(new SoftwareKeyStore());
        // Added once; later installs reuse the one already registered.
        if (Security.getProvider(BC.getName()) == null) Security.addProvider(BC);
    }

    private SoftwareKeyStore() {
        super(NAME, "1.0", "software Android Keystore for tests");
        // newInstance is overridden because the default builds the class by name through
        // reflection, which a private inner class bound to this instance does not support.
        putService(new Service(this, "KeyStore", NAME, Spi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Spi();
            }
        });
        // Only EC is served, so other algorithm names fall through to other providers.
        putService(new Service(this, "KeyPairGenerator", "EC", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator();
            }
        });
    }

    /**
     * Typed X.509 but not a real certificate: getEncoded returns the public key's encoding.
     */
    private static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String p) { }
        @Override public String toString() { return "certificate for " + key; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    private final class Generator extends KeyPairGeneratorSpi {
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // The alias can only come from a spec, so size-only initialisation is refused.
            throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Any other spec type is rejected with the checked exception the JCA contract allows.
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("not a KeyGenParameterSpec");
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // The provider object is passed directly, so no lookup among registered providers
                // happens.
                KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", BC);
                // The curve is always secp256r1, whatever key size the spec asks for.
                ec.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair pair = ec.generateKeyPair();
                // Generating again under the same alias replaces the earlier pair.
                entries.put(alias, pair);
                return pair;
            } catch (Exception e) {
                // Checked exceptions are wrapped because generateKeyPair declares none.
                throw new IllegalStateException(e);
            }
        }
    }

    private final class Spi extends KeyStoreSpi {
        /**
         * The password is ignored; an unknown alias gives null.
         */
        @Override public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = entries.get(alias);
            return pair == null ? null : pair.getPrivate();
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[] {c};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            KeyPair pair = entries.get(alias);
            // Builds a new certificate on each call from the stored public key.
            return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
        }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        /**
         * Entries arrive only through the generator; every explicit set throws.
         */
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { entries.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(entries.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return entries.containsKey(alias); }
        @Override public int engineSize() { return entries.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return entries.containsKey(alias); }
        /**
         * Every stored entry is a key pair, so none is a certificate-only entry.
         */
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        /**
         * Load and store do nothing, so the KeyStore.load(null) that callers must make first
         * succeeds and keeps the map.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
