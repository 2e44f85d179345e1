/*
 * Wraps the library's X25519 scalar multiplication, rejecting any key that isn't 32 bytes and
 * writing each result into a fresh 32-byte array.
 */
package crypto.xwing

import org.bouncycastle.math.ec.rfc7748.X25519 as Rfc7748

object X25519 {
    const val PRIVATE_KEY_LENGTH = 32
    const val PUBLIC_KEY_LENGTH = 32

    fun diffieHellman(
        privateKey: ByteArray,
        peerPublicKey: ByteArray,
    ): ByteArray {
        require(privateKey.size == PRIVATE_KEY_LENGTH) { "Private key must be 32 bytes" }
        require(peerPublicKey.size == PUBLIC_KEY_LENGTH) { "Public key must be 32 bytes" }
        return ByteArray(32).also {
            // The shared value is the private scalar times the peer's public point.
            Rfc7748.scalarMult(privateKey, 0, peerPublicKey, 0, it, 0)
        }
    }

    fun derivePublicKey(privateKey: ByteArray): ByteArray {
        require(privateKey.size == PRIVATE_KEY_LENGTH) { "Private key must be 32 bytes" }
        return ByteArray(PUBLIC_KEY_LENGTH).also {
            // The public key is the private scalar times the curve's base point.
            Rfc7748.scalarMultBase(privateKey, 0, it, 0)
        }
    }
}
