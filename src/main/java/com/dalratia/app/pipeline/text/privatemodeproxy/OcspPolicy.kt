package com.dalratia.app.pipeline.text.privatemodeproxy

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The NVIDIA OCSP policy a request sends: which certificate-revocation statuses of the inference GPUs the client
 * accepts (`Privatemode-NVIDIA-OCSP-Policy`), and a MAC over it keyed by the exchanged secret (`…-Policy-MAC`), so
 * the policy cannot be changed on the way.
 */
object OcspPolicy {

    enum class OcspStatus {
        GOOD, REVOKED, UNKNOWN;

        fun displayText(): CharSequence = name.lowercase()
    }

    class OcspPolicyBuilder(private val allowed: List<OcspStatus>) {

        fun encode(): String = allowed.joinToString(",", transform = MessageContentSelector)

        fun mac(secret: ByteArray): String {
            val hmac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
            return Base64.getEncoder().encodeToString(hmac.doFinal(encode().toByteArray()))
        }
    }
}
