/*
 * Key that combines an int with another key. Two pairs are equal only when both parts are equal,
 * the hash is built from both, and the digest is the inner key followed by the int.
 */
package app.signature;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import option.Key;
import util.HashUtils;

public final class IntKeyPair
  implements Key
{
  public final int intKey;
  public final Key key;

  public IntKeyPair(int intKey, Key key)
  {
    this.intKey = intKey;
    this.key = key;
  }

  public boolean equals(Object other)
  {
    boolean result = false;
    if (other instanceof IntKeyPair)
    {
      IntKeyPair intKeyPair = (IntKeyPair)other;
      // The inner key must not be null, since equals and updateDigest call it directly.
      if (this.intKey == intKeyPair.intKey && this.key.equals(intKeyPair.key))
        result = true;
    }
    return result;
  }

  public int hashCode()
  {
    return HashUtils.hashCode(this.key, this.intKey);
  }

  public void updateDigest(MessageDigest digest)
  {
    this.key.updateDigest(digest);
    // the int key is written as 4 big-endian bytes
    byte[] intBytes = ByteBuffer.allocate(4).putInt(this.intKey).array();
    digest.update(intBytes);
  }
}
