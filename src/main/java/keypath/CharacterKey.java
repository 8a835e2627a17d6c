/*
 * Key for one character's glyphs in a given font family and style, carrying the glyph list that
 * draws it.
 */
package keypath;

import ads.banner.MiscUtils;
import shape.Glyph;

import java.util.List;

public class CharacterKey {
    public static int hash(char character, String style, String family) {
        int result = MiscUtils.combineHash(style, character * 31, 31);
        return family.hashCode() + result;
    }

    public final char character;
    public final double size;
    public final String family;
    public final String style;
    public final List<Glyph> glyphs;

    /**
     * The width argument is not stored.
     */
    public CharacterKey(List<Glyph> glyphs, char character, double width, double size, String family, String style) {
        this.glyphs = glyphs;
        this.character = character;
        this.size = size;
        this.family = family;
        this.style = style;
    }

    /**
     * Size and glyphs take no part, so keys that differ only in size share a hash.
     */
    @Override
    public int hashCode() {
        return hash(character, style, family);
    }
}
