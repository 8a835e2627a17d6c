/*
 * Wraps a non-null encoding name as a value that is compared and hashed by that string.
 */
package transport;

public final class EncodingName {
  public final String name;

  public EncodingName(String name) {
    if (name == null) {
      throw new NullPointerException("name is null");
    }
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EncodingName) {
      EncodingName that = (EncodingName) o;
      return (this.name.equals(that.name));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // This uses the same 1000003 multiply-and-XOR scheme, here over the single name field.
    h ^= this.name.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // The name appears in double quotes.
    return "Encoding{"
         + "name=\"" + name + "\""
         + "}";
  }

}
