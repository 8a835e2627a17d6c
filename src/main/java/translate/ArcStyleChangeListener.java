package translate;

import java.io.IOException;
import java.io.Writer;

/**
 * Translates text one code point at a time: translate writes the replacement of the code point(s)
 * at index to out and returns how many code points it consumed, or 0 to leave the code point as it
 * is (XItem copies it then).
 */
public abstract class ArcStyleChangeListener {
	public abstract int translate(CharSequence input, int index, Writer out) throws IOException;
}
