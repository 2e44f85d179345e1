/*
 * Function object that turns an OCSP status into its display text.
 */
package com.dalratia.app.pipeline.text.privatemodeproxy

object MessageContentSelector : (OcspPolicy.OcspStatus) -> CharSequence {
    override fun invoke(it: OcspPolicy.OcspStatus): CharSequence {
        return it.displayText()
    };
}
