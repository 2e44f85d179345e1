package com.dalratia.app.entitlement.web;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.Ed25519KeyPairGenerator;
import org.bouncycastle.crypto.params.Ed25519KeyGenerationParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

/**
 * Test code only: licence tokens in the issuer's format, signed with a key made here. The app trusts only the issuer's
 * key, so every token from here must be refused.
 */
final class TestTokens {
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final AsymmetricCipherKeyPair KEY;

    static {
        Ed25519KeyPairGenerator generator = new Ed25519KeyPairGenerator();
        generator.init(new Ed25519KeyGenerationParameters(new SecureRandom()));
        KEY = generator.generateKeyPair();
    }

    private TestTokens() {
    }

    static String payload(String sub, long iatMs, long expMs) {
        return "{\"v\":1,\"sub\":\"" + sub + "\",\"tier\":\"plus\",\"plan\":\"monthly\",\"iat\":" + iatMs
                + ",\"exp\":" + expMs + "}";
    }

    /** A token whose payload is signed with this test's own key. */
    static String signed(String payload) {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, KEY.getPrivate());
        signer.update(bytes, 0, bytes.length);
        return token(bytes, signer.generateSignature());
    }

    /** A token with a signature of the right length that nobody made. */
    static String unsigned(String payload) {
        return token(payload.getBytes(StandardCharsets.UTF_8), new byte[64]);
    }

    private static String token(byte[] payload, byte[] signature) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return "NAILLIC1." + b64.encodeToString(payload) + "." + b64.encodeToString(signature);
    }
}
