/*
 * Key that wraps any non-null object. Equality and hash defer to that object, and the digest is
 * the bytes of its toString in Key.CHARSET.
 */
package app.signature;

import java.security.MessageDigest;
import java.util.Objects;

import option.Key;
import app.text.TextBuilders;

public final class ObjectKey
  implements Key
{
  public final Object object;

  public ObjectKey(Object object)
  {
    // Null is rejected here, so later methods can use object without checks.
    Objects.requireNonNull(object, "Argument must not be null");
    this.object = object;
  }

  public boolean equals(Object other)
  {
    if (other instanceof ObjectKey)
    {
      ObjectKey objectKey = (ObjectKey)other;
      return this.object.equals(objectKey.object);
    }
    return false;
  }

  public int hashCode()
  {
    return this.object.hashCode();
  }

  public String toString()
  {
    StringBuilder builder = TextBuilders.startBuilder("ObjectKey{object=");
    builder.append(this.object);
    builder.append('}');
    return builder.toString();
  }

  public void updateDigest(MessageDigest digest)
  {
    // Unequal objects with the same toString give the same digest.
    String str = this.object.toString();
    byte[] bytes = str.getBytes(Key.CHARSET);
    digest.update(bytes);
  }
}
