package com.dalratia.app.pipeline.text.privatemodeproxy

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import logging.Logger2
import crypto.xwing.HpkeKdf
import crypto.xwing.XWingKem
import java.security.MessageDigest
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.interfaces.ECPublicKey
import java.util.Base64
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /proxy_secret with XWing KEM request.
 * Verifies ECDSA signature against MeshCert.
 * Derives shared secret from the encapsulated key.
 * Computes secretId = base64(SHA256(xwingPublicKey)).
 */
object SecretExchangeClient {
    const val LOG_TAG = "SecretExchangeClient"
    /**
     * Gson is thread-safe, so one shared instance serves all calls.
     */
    @JvmField
    val gson = Gson()
    @JvmField
    val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Result of the secret exchange: shared secret + secretId.
     *
     * @property secret The 32-byte shared secret
     * @property secretId The base64-encoded SHA256 hash of the XWing public key
     */
    data class ExchangeResult(
        val secret: ByteArray,
        val secretId: String
    )

    /**
     * Request body for POST /proxy_secret.
     * Sent with Authorization: Bearer <firebase-id-token>.
     *
     * @property publicKey Base64-encoded XWing public key
     */
    data class SecretReq(@SerializedName("PublicKey") val publicKey: String)

    /**
     * Response body from POST /proxy_secret.
     * Contains Base64-encoded encapsulated key, signature, and mesh certificate.
     *
     * @property encapsulatedKey Base64-encoded XWing encapsulated key
     * @property signature Base64-encoded ECDSA signature (NONEwithECDSA)
     * @property meshCert Base64-encoded X.509 certificate
     */
    data class SecretResp(
        @SerializedName("EncapsulatedKey") val encapsulatedKey: String,
        @SerializedName("Signature") val signature: String,
        @SerializedName("MeshCert") val meshCert: String
    )

    /**
     * Execute the secret exchange with the Privatemode API.
     *
     * Steps:
     * 1. Generate XWing KEM key pair
     * 2. Base64 encode XWing public key → send to /proxy_secret with Bearer token
     * 3. Receive: {encapsulatedKey, signature, meshCert}
     * 4. Verify: ECDSA(meshCert.pubkey, SHA256(xwingPubKey || encapsulatedKey), signature)
     * 5. Derive shared secret from the encapsulated key
     * 6. Compute secretId = base64(SHA256(xwingPublicKey))
     *
     * @param httpClient OkHttpClient for making the request
     * @param firebaseToken The Firebase ID token for Authorization header
     * @param url The proxy_secret endpoint URL
     * @param meshCA The mesh CA X.509 certificate used to validate the MeshCert
     * @return The exchange result containing the 32-byte shared secret and secretId
     * @throws RuntimeException if the request fails or the response is empty
     * @throws SecurityException if signature verification fails
     */
    fun exchangeSecret(
        httpClient: OkHttpClient,
        firebaseToken: String,
        url: String = PrivateModeConstants.SECRET_URL,
        meshCA: X509Certificate
    ): ExchangeResult {
        Logger2.log("$LOG_TAG: Starting secret exchange against $url")

        // Step 1: Generate XWing KEM key pair
        val xwingKeyPair = XWingKem.generateKeyPair()
        // The same public key bytes are sent, included in the signed digest and hashed into the
        // secretId, so all three must use this one array.
        val xwingPublicKey = xwingKeyPair.publicKey

        // Step 2: Base64 encode XWing public key and send to /proxy_secret
        val xwingPublicKeyBase64 = Base64.getEncoder().encodeToString(xwingPublicKey)
        val requestBody = gson.toJson(SecretReq(publicKey = xwingPublicKeyBase64))
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $firebaseToken")
            .header("Privatemode-Version", "v1.35.0")
            .header("Content-Type", "application/json")
            .post(requestBody.toRequestBody(JSON_MEDIA_TYPE))
            .build()

        // This is a blocking call that runs on the caller's thread.
        val response = httpClient.newCall(request).execute()
        if (!response.isSuccessful) {
            val errorBody = response.body?.string() ?: "No error message"
            throw RuntimeException("Secret exchange failed with status ${response.code}: $errorBody")
        }

        // Step 3: Receive {encapsulatedKey, signature, meshCert}
        val responseBody = response.body?.string()
            ?: throw RuntimeException("Empty secret exchange response")

        // Gson fills fields by reflection, so a field missing from the JSON arrives as null
        // despite the non-null Kotlin type.
        val secretResp = gson.fromJson(responseBody, SecretResp::class.java)
        // The standard Base64 decoder throws IllegalArgumentException on URL-safe or otherwise
        // invalid characters.
        val encapsulatedKey = Base64.getDecoder().decode(secretResp.encapsulatedKey)
        val signature = Base64.getDecoder().decode(secretResp.signature)
        val meshCertBytes = Base64.getDecoder().decode(secretResp.meshCert)

        // Step 4: Verify ECDSA signature against MeshCert public key
        val meshPublicKey = parseMeshCert(meshCertBytes, meshCA)
        // The digest covers the XWing public key followed by the encapsulated key, in that order.
        // The signature then ties the server's reply to the key generated for this call, so
        // swapping the operands makes verification fail.
        val messageToVerify = digestPair(xwingPublicKey, encapsulatedKey)

        // Verification runs before the secret is derived, so a reply that fails it throws
        // SecurityException and yields no secret.
        verifySignature(meshPublicKey, messageToVerify, signature)

        // Step 5: Derive shared secret from the encapsulated key (extracts 32 bytes)
        val sharedSecret = HpkeKdf.exportSecret(
            enc = encapsulatedKey,
            privateKey = xwingKeyPair.privateKey,
            recipientPublicKey = xwingPublicKey,
            info = null,
            exporterContext = "",
            length = 32
        )

        // Step 6: Compute secretId = base64(SHA256(xwingPublicKey))
        val secretId = computeSecretId(xwingPublicKey)

        // Only the secretId, a hash of the public key, is logged, never the secret.
        Logger2.log("$LOG_TAG: Secret exchange successful, secretId=$secretId")
        return ExchangeResult(secret = sharedSecret, secretId = secretId)
    }

    /**
     * Parse MeshCert (X.509) and validate it.
     * Verifies that the certificate is signed by the provided mesh CA.
     *
     * @param certBytes Encoded X.509 certificate
     * @param meshCA The mesh CA certificate used to verify the certificate
     * @return The ECDSA public key from the certificate
     * @throws java.security.GeneralSecurityException if certificate parsing or validation fails
     * @throws IllegalArgumentException if the certificate key is not an EC key
     */
    fun parseMeshCert(certBytes: ByteArray, meshCA: X509Certificate): ECPublicKey {
        val cf = CertificateFactory.getInstance("X.509")
        val cert = cf.generateCertificate(certBytes.inputStream()) as X509Certificate

        // Validate certificate against the mesh CA
        cert.verify(meshCA.publicKey)
        // This is checked against the current device clock, and an expired or not-yet-valid
        // certificate throws.
        cert.checkValidity()

        val publicKey = cert.publicKey

        // Ensure the public key algorithm is ECDSA by checking the class type
        if (publicKey !is ECPublicKey) {
            // Only an EC key can be used with NONEwithECDSA in verifySignature, so other key types
            // are rejected here.
            throw IllegalArgumentException("MeshCert public key must be ECDSA, got ${publicKey.algorithm}")
        }

        return publicKey
    }

    /**
     * Compute SHA256(bytes1 || bytes2).
     * Concatenates two byte arrays and returns the SHA-256 hash.
     *
     * @param firstBytes The first byte array to include in the hash
     * @param secondBytes The second byte array to include in the hash
     * @return The 32-byte SHA-256 hash of the concatenated byte arrays
     */
    fun digestPair(firstBytes: ByteArray, secondBytes: ByteArray): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(firstBytes)
        digest.update(secondBytes)
        return digest.digest()
    }

    /**
     * Verify ECDSA signature using the ECDSA public key.
     * Uses NONEwithECDSA (raw ECDSA without hashing, since we already hashed).
     *
     * @param ecPublicKey The ECDSA public key from the mesh certificate
     * @param message The message that was signed (the digest)
     * @param signature The ECDSA signature to verify
     * @throws SecurityException if the signature verification fails
     */
    fun verifySignature(ecPublicKey: ECPublicKey, message: ByteArray, signature: ByteArray) {
        // NONEwithECDSA checks the given bytes as they are, so message must already be the 32-byte
        // SHA-256 digest. SHA256withECDSA would hash it a second time and fail. Java expects the
        // signature to be DER-encoded.
        val verifier = Signature.getInstance("NONEwithECDSA")
        verifier.initVerify(ecPublicKey)
        verifier.update(message)
        if (!verifier.verify(signature)) {
            throw SecurityException("ECDSA signature verification failed")
        }
    }

    /**
     * Compute secretId = base64(SHA256(xwingPublicKey)).
     *
     * @param xwingPublicKey The XWing public key
     * @return The base64-encoded SHA256 hash of the XWing public key
     */
    fun computeSecretId(xwingPublicKey: ByteArray): String {
        // A fresh MessageDigest is created per call because instances hold state and are not
        // thread-safe.
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(xwingPublicKey)
        // A 32-byte hash encodes to 44 characters: 11 groups of 4, the last padded with one "=".
        return Base64.getEncoder().encodeToString(hash)
    }
}
