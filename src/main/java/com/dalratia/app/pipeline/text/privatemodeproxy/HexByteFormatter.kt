/*
 * Renders a byte as two lowercase hex digits, reading it unsigned.
 */
package com.dalratia.app.pipeline.text.privatemodeproxy

object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence =
        String.format("%02x", b.toInt() and 0xFF)
}
