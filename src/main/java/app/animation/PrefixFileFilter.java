/*
 * Accepts names that start, case-sensitively, with the prefix plus an underscore, so prefix "icon"
 * accepts "icon_2.png" but not "icon2.png".
 */
package app.animation;

import java.io.File;
import java.io.FilenameFilter;

import kotlin.text.StringsKt;

public final class PrefixFileFilter implements FilenameFilter {
    public final String prefix;

    public PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return StringsKt.startsWith(filename, prefix + "_", false);
    }
}
