package app.subscription

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.util.Log
import com.dalratia.app.datastore.EntitlementDataStore
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64

/**
 * Device identity key held in Android Keystore.
 *
 * Generates (or retrieves) an ECDSA secp256r1 keypair inside Android
 * Keystore.  The fingerprint is SHA-256(public_key.encoded), Base64-URL
 * encoded without padding.
 */
object DeviceKeyManager {

    const val LOG_TAG = "DeviceKeyManager"
    const val KEYSTORE_PROVIDER = "AndroidKeyStore"
    const val LICENSE_KEY_ALIAS = "nailed_license_key"

    const val LEVEL_STRONGBOX = "strongbox"
    const val LEVEL_TEE = "tee"
    const val LEVEL_SOFTWARE = "software"

    /**
     * Returns the Base64-URL fingerprint of the device public key,
     * generating the keypair if needed.
     *
     * When the keypair is generated, the fingerprint and the key's
     * security level are stored in [EntitlementDataStore].
     */
    fun obtainFingerprint(): String {
        // A new keystore handle is loaded on every call, so the alias check sees keys created by
        // earlier calls. The fingerprint and level are written to EntitlementDataStore only when
        // this call creates the key; an existing key is never recorded again here.
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
        val isNew = !keyStore.containsAlias(LICENSE_KEY_ALIAS)

        if (isNew) {
            generateLicenseKey()
            // This reads the certificate the generator has just stored under the alias. `!!`
            // throws if that certificate is absent.
            val fp = computeFingerprint()!!
            // The level is read after generation, so it describes the key actually made, whether
            // StrongBox or the fallback.
            EntitlementDataStore.setDeviceKey(fp, queryKeySecurityLevel())
            return fp
        }

        return computeFingerprint()!!
    }

    /**
     * Computes the fingerprint without generating a new keypair.
     * Returns null when no certificate is stored for the key alias.
     */
    fun computeFingerprint(): String? {
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
        val certificate = keyStore.getCertificate(LICENSE_KEY_ALIAS) ?: return null
        // The fingerprint covers the encoded public key. A SHA-256 digest is 32 bytes, which gives
        // 43 Base64-URL characters without padding (256 bits / 6 rounded up).
        val publicKeyEncoded = certificate.publicKey.encoded
        val digest =
            MessageDigest
                .getInstance("SHA-256")
                .digest(publicKeyEncoded)
        return Base64
            .getUrlEncoder()
            .withoutPadding()
            .encodeToString(digest)
    }

    private object KeyGenSpecFactory {
        /**
         * The key is for signing only, on secp256r1 with SHA-256. The StrongBox flag is applied
         * only on API 28+, where the builder has it.
         */
        fun createSpec(isStrongBoxBacked: Boolean): KeyGenParameterSpec =
            KeyGenParameterSpec
                .Builder(
                    LICENSE_KEY_ALIAS,
                    KeyProperties.PURPOSE_SIGN,
                ).setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .also { spec ->
                    if (isStrongBoxBacked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spec.setIsStrongBoxBacked(true)
                    }
                }.build()
    }

    /**
     * Generates an ECDSA secp256r1 keypair inside Android Keystore.
     *
     * Attempts StrongBox generation first on API 28+; falls back to
     * a regular key if StrongBox is unavailable.
     */
    fun generateLicenseKey() {
        val keyPairGenerator =
            KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_EC,
                KEYSTORE_PROVIDER,
            )

        // Only StrongBoxUnavailableException leads to the fallback. Any other failure propagates
        // to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                keyPairGenerator.initialize(
                    KeyGenSpecFactory.createSpec(isStrongBoxBacked = true),
                )
                keyPairGenerator.generateKeyPair()
                return
            } catch (e: StrongBoxUnavailableException) {
                Log.i(LOG_TAG, "StrongBox unavailable, falling back to TEE")
            }
        }

        // Initializing again replaces the StrongBox spec on the same generator.
        keyPairGenerator.initialize(
            KeyGenSpecFactory.createSpec(isStrongBoxBacked = false),
        )
        keyPairGenerator.generateKeyPair()
    }

    /**
     * Possession proof: signs a 32-byte challenge with the
     * device's Keystore private key and verifies the signature against the
     * stored certificate's public key.
     *
     * Confirms the device identified by [expectedFingerprint] currently
     * possesses the corresponding private key.  The fingerprint is also
     * recomputed from the certificate and compared to [expectedFingerprint].
     */
    fun verifyPossession(expectedFingerprint: String): Boolean {
        return try {
            val keyStore =
                KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
            // Keystore keys take a null password. `as?` gives null when the entry is not a private
            // key.
            val privateKey =
                keyStore.getKey(LICENSE_KEY_ALIAS, null) as? PrivateKey
            if (privateKey == null) {
                false
            } else {
                val cert =
                    keyStore.getCertificate(LICENSE_KEY_ALIAS) ?: return false

                // A fingerprint mismatch returns false before the private key is used.
                val actualFingerprint = computeFingerprint()
                if (actualFingerprint != expectedFingerprint) return false

                // A fresh challenge each call means success reflects a signature made now.
                val challenge = ByteArray(32)
                SecureRandom().nextBytes(challenge)

                val signer =
                    Signature.getInstance("SHA256withECDSA")
                signer.initSign(privateKey)
                signer.update(challenge)
                val signature = signer.sign()

                val verifier =
                    Signature.getInstance("SHA256withECDSA")
                // This is the same public key that is hashed into the fingerprint.
                verifier.initVerify(cert.publicKey)
                verifier.update(challenge)
                verifier.verify(signature)
            }
        } catch (
            @Suppress("TooGenericExceptionCaught") e: Exception,
        ) {
            // Any exception, including a missing provider, counts as no possession.
            Log.w(LOG_TAG, "possession proof failed", e)
            false
        }
    }

    /**
     * Queries the hardware-backing level of the Keystore private key.
     * Called from [obtainFingerprint] when it generates the keypair.
     *
     * @return [LEVEL_STRONGBOX], [LEVEL_TEE], or [LEVEL_SOFTWARE].
     */
    fun queryKeySecurityLevel(): String =
        try {
            val keyStore =
                KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
            val privateKey =
                keyStore.getKey(LICENSE_KEY_ALIAS, null) as? PrivateKey
                    ?: return LEVEL_SOFTWARE
            val factory =
                KeyFactory.getInstance(
                    privateKey.algorithm,
                    KEYSTORE_PROVIDER,
                )
            val keyInfo =
                factory.getKeySpec(privateKey, KeyInfo::class.java)
            when {
                // securityLevel exists only on API 31+. Older devices expose only
                // isInsideSecureHardware, which cannot tell StrongBox apart, so they report at
                // most TEE.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                    when (keyInfo.securityLevel) {
                        KeyProperties.SECURITY_LEVEL_STRONGBOX -> LEVEL_STRONGBOX
                        KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT -> LEVEL_TEE
                        else -> LEVEL_SOFTWARE
                    }

                keyInfo.isInsideSecureHardware -> LEVEL_TEE

                else -> LEVEL_SOFTWARE
            }
        } catch (
            @Suppress("TooGenericExceptionCaught") e: Exception,
        ) {
            Log.w(LOG_TAG, "backing query failed", e)
            // A failed query is reported as software, the lowest level.
            LEVEL_SOFTWARE
        }
}
