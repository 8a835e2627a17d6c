package com.quabevik.appwidget.font;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts a widget text can use: the system's families, then every .ttf/.otf file in the app's
 * files/fonts folder, named after the file. Views listening for list changes register in
 * listeners.
 */
public class FontListManager {

    public interface FontListListener {
        void onFontListChanged();
    }

    public static final ArrayList<FontListListener> listeners = new ArrayList<>();

    private static FontListManager instance;

    public final ArrayList<FontEntry> fontList = new ArrayList<>();

    private FontListManager(Context context) {
        fontList.add(new FontEntry("default", Typeface.DEFAULT));
        fontList.add(new FontEntry("sans-serif", Typeface.SANS_SERIF));
        fontList.add(new FontEntry("serif", Typeface.SERIF));
        fontList.add(new FontEntry("monospace", Typeface.MONOSPACE));
        File[] files = new File(context.getFilesDir(), "fonts").listFiles(MultiFilenameFilter.fontFilter);
        if (files != null) {
            for (File file : files) {
                try {
                    fontList.add(new FontEntry(file.getName(), Typeface.createFromFile(file)));
                } catch (RuntimeException e) {
                    // A file that is no font is left out.
                }
            }
        }
    }

    public static synchronized FontListManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontListManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The font of that name, or null. */
    public FontEntry find(String name) {
        for (FontEntry entry : fontList) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }
}
