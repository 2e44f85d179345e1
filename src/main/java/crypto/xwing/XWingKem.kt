/*
 * Builds and opens a hybrid KEM that pairs ML-KEM-768 with X25519. deriveKeyPair stretches a
 * 32-byte seed with SHAKE256 into both sub-keys, and generateKeyPair only supplies that seed at
 * random. decapsulate splits the ciphertext, recovers one secret from each scheme and passes them
 * to combine, which hashes them into the 32-byte result.
 */
package crypto.xwing

import org.bouncycastle.crypto.digests.SHA3Digest
import org.bouncycastle.crypto.digests.SHAKEDigest
import org.bouncycastle.crypto.generators.MLKEMKeyPairGenerator
import org.bouncycastle.crypto.kems.MLKEMExtractor
import org.bouncycastle.crypto.params.MLKEMKeyGenerationParameters
import org.bouncycastle.crypto.params.MLKEMParameters
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters
import java.security.SecureRandom

object XWingKem {
    const val KEM_ID = 0x647A
    const val MLKEM_PUBLIC_KEY_LENGTH = 1184
    const val MLKEM_CIPHERTEXT_LENGTH = 1088
    const val SHARED_SECRET_LENGTH = 32
    const val EXPANDED_SEED_LENGTH = 64
    const val X25519_LENGTH = 32
    /**
     * The public key is 1184 + 32 = 1216 bytes with the ML-KEM part first, and the ciphertext is
     * 1088 + 32 = 1120 bytes in the same order.
     */
    const val PUBLIC_KEY_LENGTH = MLKEM_PUBLIC_KEY_LENGTH + X25519_LENGTH
    const val CIPHERTEXT_LENGTH = MLKEM_CIPHERTEXT_LENGTH + X25519_LENGTH

    @JvmField
    val LABEL = byteArrayOf(0x5C, 0x2E, 0x2F, 0x2F, 0x5E, 0x5C)

    data class KeyPair(
        val publicKey: ByteArray,
        val privateKey: XWingPrivateKey,
    )

    /**
     * Keeping the seed next to the derived keys means the whole pair can be rebuilt with
     * deriveKeyPair.
     */
    class XWingPrivateKey(
        val mlkemPrivateKey: MLKEMPrivateKeyParameters,
        val x25519PrivateKey: ByteArray,
        val x25519PublicKey: ByteArray,
        val seed: ByteArray,
    )

    fun generateKeyPair(): KeyPair {
        val seed = ByteArray(32)
        SecureRandom().nextBytes(seed)
        return deriveKeyPair(seed)
    }

    fun deriveKeyPair(seed: ByteArray): KeyPair {
        require(seed.size == 32) { "Seed must be 32 bytes" }

        val shake256 = SHAKEDigest(256)
        shake256.update(seed, 0, seed.size)

        // The first 64 squeezed bytes feed ML-KEM key generation through DeterministicRandom,
        // which hands out zeros if the generator asks for more.
        val expandedSeed = ByteArray(EXPANDED_SEED_LENGTH).also { shake256.doOutput(it, 0, it.size) }

        val kyberKeyGen =
            MLKEMKeyPairGenerator().apply {
                init(
                    MLKEMKeyGenerationParameters(
                        DeterministicRandom(expandedSeed),
                        MLKEMParameters.ml_kem_768,
                    ),
                )
            }

        val kyberKeyPair = kyberKeyGen.generateKeyPair()
        val mlkemPrivateKey = kyberKeyPair.private as MLKEMPrivateKeyParameters
        val mlkemPublicKey = kyberKeyPair.public as MLKEMPublicKeyParameters

        // Squeezing again continues the same SHAKE stream, so the X25519 key is output bytes 64 to
        // 95, and swapping the two squeezes would change both keys.
        val x25519Seed = ByteArray(X25519_LENGTH).also { shake256.doOutput(it, 0, it.size) }
        val x25519PrivateKey = x25519Seed.copyOf(X25519_LENGTH)
        val x25519PublicKey = X25519.derivePublicKey(x25519PrivateKey)

        val mlkemEncoded = mlkemPublicKey.encoded
        val publicKey = mlkemEncoded + x25519PublicKey

        return KeyPair(
            publicKey,
            XWingPrivateKey(
                mlkemPrivateKey,
                x25519PrivateKey,
                x25519PublicKey,
                seed,
            ),
        )
    }

    fun decapsulate(
        enc: ByteArray,
        privateKey: XWingPrivateKey,
        recipientPublicKey: ByteArray,
    ): ByteArray {
        // Only the length of enc is checked here, not the size of recipientPublicKey.
        require(enc.size == CIPHERTEXT_LENGTH) {
            "Encapsulated key must be $CIPHERTEXT_LENGTH bytes, got ${enc.size}"
        }

        val mlkemCiphertext = enc.copyOfRange(0, MLKEM_CIPHERTEXT_LENGTH)
        // The trailing 32 bytes are the sender's X25519 public value, which serves as the peer key
        // in the Diffie-Hellman step.
        val x25519CipherText = enc.copyOfRange(MLKEM_CIPHERTEXT_LENGTH, enc.size)

        val mlkem = MLKEMExtractor(privateKey.mlkemPrivateKey)
        val mlkemSharedSecret = mlkem.extractSecret(mlkemCiphertext)

        val x25519SharedSecret = X25519.diffieHellman(privateKey.x25519PrivateKey, x25519CipherText)

        // Everything after the first 1184 bytes of the recipient's public key is its X25519 public
        // key.
        val recipientX25519PublicKey =
            recipientPublicKey.copyOfRange(
                MLKEM_PUBLIC_KEY_LENGTH,
                recipientPublicKey.size,
            )

        return combine(
            mlkemSharedSecret,
            x25519SharedSecret,
            x25519CipherText,
            recipientX25519PublicKey,
        )
    }

    // Hashes both shared secrets, the X25519 ciphertext, the recipient's X25519 key and the label.
    fun combine(
        mlkemSharedSecret: ByteArray,
        x25519SharedSecret: ByteArray,
        x25519CipherText: ByteArray,
        recipientX25519PublicKey: ByteArray,
    ): ByteArray {
        // The inputs are absorbed in a fixed order, and SHA3-256 yields exactly 32 bytes, so the
        // encapsulating side must hash the same values in the same order to reach the same secret.
        val sha3 = SHA3Digest(256)
        sha3.update(mlkemSharedSecret, 0, mlkemSharedSecret.size)
        sha3.update(x25519SharedSecret, 0, x25519SharedSecret.size)
        sha3.update(x25519CipherText, 0, x25519CipherText.size)
        sha3.update(recipientX25519PublicKey, 0, recipientX25519PublicKey.size)
        sha3.update(LABEL, 0, LABEL.size)

        val output = ByteArray(SHARED_SECRET_LENGTH)
        sha3.doFinal(output, 0)
        return output
    }
}
