package app.commitment;

import org.bouncycastle.crypto.Commitment;
import org.bouncycastle.crypto.Committer;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.ExtendedDigest;

import java.security.SecureRandom;

/**
 * A cryptographic commitment scheme based on a provided hash function. </p>
 * <code>com(m) = H(s || m || i_1 || i_0),</code> where <code>s</code>
 * is the secret, <code>m</code> is the message, and <code>i_1</code>,
 * <code>i_0</code> are 1-byte integers giving the high and low
 * bytes of the length of <code>m</code>. </p>
 * <p> The lengths of <code>s</code> and <code>m</code> add up to the
 * byte length of the digest.
 */
public class LengthPrefixedCommitment
    implements Committer {
  /**
   * The digest is shared and stateful, so one instance must not hash on two threads at once.
   */
  public final Digest digest;
  public final int digestSize;
  public final SecureRandom random;

  public LengthPrefixedCommitment(ExtendedDigest digest, SecureRandom random) {
    this.digest = digest;
    // Sizes come from getByteLength, the digest's internal byte length, not its output size.
    this.digestSize = digest.getByteLength();
    this.random = random;
  }

  @Override
  public Commitment commit(byte[] message) {
    // The message may fill at most half of that length, so the secret is never shorter than the
    // message. With 64 bytes, a 20-byte message gets a 44-byte secret.
    if (message.length > digestSize / 2) {
      throw new DataLengthException("Message to be committed to too large for digest.");
    }

    byte[] secret = new byte[digestSize - message.length];
    random.nextBytes(secret);
    byte[] commitment = hash(secret, message);

    return new Commitment(secret, commitment);
  }

  @Override
  public boolean isRevealed(Commitment commitment, byte[] msg) {
    // A length mismatch throws instead of returning false.
    if (msg.length + commitment.getSecret().length != digestSize) {
      throw new DataLengthException("Message and witness secret lengths do not match.");
    }

    byte[] calculatedCommitment = hash(commitment.getSecret(), msg);
    return org.bouncycastle.util.Arrays.constantTimeAreEqual(commitment.getCommitment(), calculatedCommitment);
  }

  public final byte[] hash(byte[] secret, byte[] message) {
    byte[] commitment = new byte[digest.getDigestSize()];

    digest.update(secret, 0, secret.length);
    digest.update(message, 0, message.length);
    // message length as two bytes, high byte first
    digest.update((byte) (message.length >>> 8));
    // A length of 300 adds the bytes 0x01 then 0x2C.
    digest.update((byte) message.length);
    digest.doFinal(commitment, 0);

    return commitment;
  }
}
