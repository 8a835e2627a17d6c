/*
 * Key that adds nothing to a digest, exposed through the static INSTANCE.
 */
package app.signature;

import java.security.MessageDigest;

import option.Key;

public final class EmptySignature
  implements Key
{
  public static final EmptySignature INSTANCE = new EmptySignature();

  public String toString()
  {
    return "EmptySignature";
  }

  public void updateDigest(MessageDigest digest)
  {
  }
}
