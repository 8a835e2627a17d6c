package escape;

import java.io.IOException;
import java.io.Writer;

import translate.ArcStyleChangeListener;

/**
 * XML escaping for element text: the five predefined entities.
 */
public final class XmlEscapes {
	public static final ArcStyleChangeListener ESCAPE_XML = new ArcStyleChangeListener() {
		@Override
		public int translate(CharSequence input, int index, Writer out) throws IOException {
			switch (input.charAt(index)) {
				case '&': out.write("&amp;"); return 1;
				case '<': out.write("&lt;"); return 1;
				case '>': out.write("&gt;"); return 1;
				case '"': out.write("&quot;"); return 1;
				case '\'': out.write("&apos;"); return 1;
				default: return 0;
			}
		}
	};

	private XmlEscapes() {
	}
}
