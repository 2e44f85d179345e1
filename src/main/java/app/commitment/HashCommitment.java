/*
 * Commits to a short message by hashing a random secret followed by the message, then checks a
 * revealed message against that commitment. commit and isRevealed both go through hash, which
 * feeds the shared digest and finishes it. The secret is sized so that secret and message lengths
 * add up to the digest's byte length.
 */
package app.commitment;

import org.bouncycastle.crypto.Commitment;
import org.bouncycastle.crypto.Committer;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.ExtendedDigest;

import java.security.SecureRandom;

/**
 * A cryptographic commitment scheme based on a provided hash function.
 */
public class HashCommitment
    implements Committer {
  public final Digest digest;
  /**
   * Taken from getByteLength, the digest's internal buffer length, not from its output size; hash
   * sizes its output by getDigestSize instead.
   */
  public final int digestSize;
  public final SecureRandom random;

  public HashCommitment(ExtendedDigest digest, SecureRandom random) {
    this.digest = digest;
    this.digestSize = digest.getByteLength();
    this.random = random;
  }

  private byte[] hash(byte[] secret, byte[] message) {
    byte[] commitment = new byte[digest.getDigestSize()];

    digest.update(secret, 0, secret.length);
    digest.update(message, 0, message.length);
    digest.doFinal(commitment, 0);

    return commitment;
  }

  @Override
  public Commitment commit(byte[] message) {
    // A message may fill at most half that length; e.g. with 64, up to 32 bytes are allowed, and a
    // 10-byte message gets a 54-byte secret.
    if (message.length > digestSize / 2) {
      throw new DataLengthException("Message to be committed to too large for digest.");
    }

    byte[] secret = new byte[digestSize - message.length];
    random.nextBytes(secret);
    byte[] commitment = hash(secret, message);

    return new Commitment(secret, commitment);
  }

  @Override
  public boolean isRevealed(final Commitment commitment, final byte[] msg) {
    // A secret and message that do not add up to the byte length are rejected with an exception
    // rather than reported as false.
    if (msg.length + commitment.getSecret().length != digestSize) {
      throw new DataLengthException("Message and witness secret lengths do not match.");
    }

    byte[] calculatedCommitment = hash(commitment.getSecret(), msg);
    // The comparison takes constant time, so its timing does not reveal where the bytes differ.
    return org.bouncycastle.util.Arrays.constantTimeAreEqual(commitment.getCommitment(), calculatedCommitment);
  }
}
