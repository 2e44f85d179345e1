/*
 * Maps the separate checks made on a token to a single result by testing them in a fixed order, so
 * the first failing check decides. Format checks come first, then the signature, then the
 * customer. For example, a token with both a bad signature and a wrong customer yields
 * BadSignature, not CustomerMismatch.
 */
package com.dalratia.app.entitlement.web

import com.dalratia.app.entitlement.LicensePayload

object LicenseResultFactory {
    fun create(
        prefixMatches: Boolean,
        headerDecoded: Boolean,
        signatureDecoded: Boolean,
        payloadParsed: Boolean,
        signatureValid: Boolean,
        customerIdAvailable: Boolean,
        customerMatches: Boolean,
        payload: LicensePayload?,
        token: String
    ): LicenseToken.LicenseResult = when {
        !prefixMatches -> LicenseToken.LicenseResult.Malformed
        !headerDecoded -> LicenseToken.LicenseResult.Malformed
        !signatureDecoded -> LicenseToken.LicenseResult.Malformed
        !payloadParsed -> LicenseToken.LicenseResult.Malformed
        !signatureValid -> LicenseToken.LicenseResult.BadSignature
        !customerIdAvailable -> LicenseToken.LicenseResult.CustomerMismatch
        !customerMatches -> LicenseToken.LicenseResult.CustomerMismatch
        // Ok needs a non-null payload, and this branch is what lets the else branch smart-cast it.
        payload == null -> LicenseToken.LicenseResult.Malformed
        else -> LicenseToken.LicenseResult.Ok(payload, token)
    }
}
