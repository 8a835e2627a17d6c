/*
 * When the font list changes, rebuilds the font spinner's adapter and reselects the current font
 * by name, falling back to the first entry when the name is null or not found in the list.
 */
package com.quabevik.appwidget.view;

import com.quabevik.appwidget.font.FontEntry;
import com.quabevik.appwidget.font.FontListManager;

import java.util.List;

public final class FontListChangeListener implements FontListManager.FontListListener {
    public final FontSelectorView fontSelectorView;

    public FontListChangeListener(FontSelectorView fontSelectorView) {
        this.fontSelectorView = fontSelectorView;
    }

    @Override
    public final void onFontListChanged() {
        FontSelectorView fontSelectorView = this.fontSelectorView;
        List<FontEntry> dataList = fontSelectorView.fontManager.fontList;
        int indexOf = 0;
        if (fontSelectorView.fontName != null) {
            // The loop keeps scanning after a match, so when several entries share the name, the
            // last matching entry decides the position.
            for (FontEntry fontEntry : dataList) {
                if (fontEntry.name.equals(fontSelectorView.fontName)) {
                    indexOf = dataList.indexOf(fontEntry);
                }
            }
        }
        fontSelectorView.fontSpinner.setAdapter(fontSelectorView.new FontAdapter(fontSelectorView.getContext()));
        // The index is computed before the new adapter is set, so it must refer to the same list
        // the new adapter shows.
        fontSelectorView.fontSpinner.setSelection(indexOf);
    }
}
