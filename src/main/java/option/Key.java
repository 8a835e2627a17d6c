package option;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A cache key: equal keys write equal bytes into the digest that names a cached entry.
 */
public interface Key {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest md);
}
