/*
 * Filename filters for directory listings, with three shared instances picked by mode: font files,
 * names starting with ".ae", and names starting with "event".
 */
package com.quabevik.appwidget.font;

import java.io.File;
import java.io.FilenameFilter;

import kotlin.text.StringsKt;

public final class MultiFilenameFilter implements FilenameFilter {
    public static final MultiFilenameFilter aeFilter = new MultiFilenameFilter(1);
    public static final MultiFilenameFilter eventFilter = new MultiFilenameFilter(2);
    public static final MultiFilenameFilter fontFilter = new MultiFilenameFilter(0);
    public final int mode;

    public MultiFilenameFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file, String filename) {
        switch (mode) {
            case 0:
                // The name is lowercased first, so "Roboto.TTF" and "x.otf" both match.
                String lowerCase = filename.toLowerCase();
                return StringsKt.endsWith(lowerCase, ".ttf", false) || StringsKt.endsWith(lowerCase, ".otf", false);
            case 1:
                // Prefix tests are case-sensitive, so ".AE1" is rejected.
                return filename.startsWith(".ae");
            default:
                return filename.startsWith("event");
        }
    }
}
