package com.dalratia.app.pipeline.text.privatemodeproxy

import com.google.gson.annotations.SerializedName

import com.google.gson.Gson

import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64

import logging.Logger2

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * Client for fetching the mesh CA certificate from the Privatemode attestation endpoint.
 *
 * The server returns a base64-encoded AttestationDoc JSON object. The mesh CA
 * certificate is read from one of several fields of that object.
 *
 * The certificate is not pinned: [warnUnpinned] only logs its SHA-256 fingerprint.
 */
object AttestationClient {
    private const val TAG = "AttestationClient"
    private val gson = Gson()
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Logs a warning with the certificate's SHA-256 fingerprint, because the mesh CA
     * is not pinned.
     *
     * @param certificate The freshly-attested mesh CA certificate
     * @return The same certificate (unmodified)
     */
    fun warnUnpinned(certificate: X509Certificate): X509Certificate {
        val fingerprint = sha256Hex(certificate.encoded)
        Logger2.warn("$TAG: SECURITY — mesh CA NOT pinned. " +
            "The proxy could substitute this CA and read your prompts. meshCA sha256=" +
            "$fingerprint. Provision a pinned mesh CA hash and enable enforcement.")
        return certificate
    }

    /**
     * Lower-case hex SHA-256 digest of [bytes].
     */
    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes)
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /**
     * Request body sent to the attestation endpoint.
     */
    private data class AttestReq(
        @SerializedName("Nonce")
        val nonce: String
    )

    /**
     * Response from the attestation endpoint.
     */
    private data class AttestResp(
        @SerializedName("AttestationDoc")
        val attestationDoc: String  // base64-encoded JSON object
    )

    /**
     * Requests an attestation from the attestation endpoint and extracts the mesh CA
     * certificate.
     *
     * The attestation response is a base64-encoded JSON object containing the mesh CA
     * certificate in one of the fields "mesh_ca", "meshCA" or "MeshCA".
     *
     * @param httpClient OkHttp client for the attestation request
     * @param firebaseToken Firebase ID token sent as bearer authorization
     * @param url Attestation endpoint URL (defaults to the proxy_attest endpoint)
     * @return The parsed mesh CA certificate
     * @throws RuntimeException if attestation fails or no mesh CA cert is found
     */
    fun requestAttestationCertificate(
        httpClient: OkHttpClient,
        firebaseToken: String,
        url: String = PrivateModeConstants.ATTEST_URL
    ): X509Certificate {
        Logger2.info("$TAG: Starting attestation against $url")

        // Generate a 32-byte random nonce (base64-encoded for the payload)
        val nonceBytes = ByteArray(32).apply { SecureRandom().nextBytes(this) }
        val nonce = Base64.getEncoder().encodeToString(nonceBytes)

        // Body: { "Nonce": "<base64>" }
        val reqJson = gson.toJson(AttestReq(nonce = nonce))

        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $firebaseToken")
            .header("Privatemode-Version", "v1.35.0")
            .header("Content-Type", "application/json")
            .post(reqJson.toRequestBody(JSON_MEDIA_TYPE))
            .build()

        val resp = httpClient.newCall(request).execute()
        if (!resp.isSuccessful) {
            val errBody = resp.body?.string() ?: "No error message"
            throw RuntimeException("Attestation failed with status ${resp.code}: $errBody")
        }

        val respBody = resp.body?.string()
            ?: throw RuntimeException("Empty attestation response")

        // Body: { "AttestationDoc": "<base64>" }
        val attResp = gson.fromJson(respBody, AttestResp::class.java)
        val attestationDocBytes = Base64.getDecoder().decode(attResp.attestationDoc)
        val attestationDocJson = String(attestationDocBytes, Charsets.UTF_8)

        // Log the doc version and its keys
        val attestationDoc = JSONObject(attestationDocJson)
        Logger2.info("$TAG: Attestation doc version: ${attestationDoc.optString("version")}, keys: ${attestationDoc.keys().asSequence().toList()}")

        // The mesh CA may be stored under any of these field names
        val meshCaValue = attestationDoc.optString("mesh_ca", "")
            .ifEmpty { attestationDoc.optString("meshCA", "") }
            .ifEmpty { attestationDoc.optString("MeshCA", "") }

        if (meshCaValue.isNotEmpty()) {
            Logger2.info("$TAG: Found mesh_ca field (${meshCaValue.length} chars)")
            return warnUnpinned(parseCertificate(meshCaValue))
        }

        throw RuntimeException("Could not find meshCA field in attestation doc. Keys: ${attestationDoc.keys().asSequence().toList()}")
    }

    /**
     * Parses a certificate string that may be PEM or DER (base64).
     */
    private fun parseCertificate(certString: String): X509Certificate {
        val factory = CertificateFactory.getInstance("X.509")
        return if (certString.startsWith("-----BEGIN CERTIFICATE-----")) {
            factory.generateCertificate(certString.toByteArray().inputStream()) as X509Certificate
        } else {
            val der = Base64.getDecoder().decode(certString)
            factory.generateCertificate(der.inputStream()) as X509Certificate
        }
    }
}
