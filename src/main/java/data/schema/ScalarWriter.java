/*
 * Writes a single string or boolean and returns a writer so calls can chain.
 */
package data.schema;

import java.io.IOException;

public interface ScalarWriter {
    ScalarWriter writeString(String value) throws IOException;
    ScalarWriter writeFlag(boolean value) throws IOException;
}
