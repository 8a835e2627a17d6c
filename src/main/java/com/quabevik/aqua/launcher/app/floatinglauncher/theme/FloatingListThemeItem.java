/*
 * Wraps one decoration record for a list cell and adds a checked flag that exists only on this
 * object. Every getter tolerates missing data: ids and versions fall back to -1, and the new and
 * hot badges fall back to false.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;

public class FloatingListThemeItem {

    /**
     * Codes for the record's display field. The field holds a single value, so an item is never
     * both new and hot.
     */
    private static final int DECORATION_IS_NEW = 1;
    private static final int DECORATION_IS_HOT = 2;

    private QuickAccessDecoData quickAccessDecoData;
    /**
     * Set to true during row building when the id matches the current theme; nothing here resets
     * it.
     */
    private boolean checked;

    public FloatingListThemeItem() {

    }

    public FloatingListThemeItem(QuickAccessDecoData data) {
        this.quickAccessDecoData = data;
    }

    public long getId() {
        return quickAccessDecoData != null ? quickAccessDecoData.getId() : -1;
    }

    public QuickAccessDecoData getData() {
        return this.quickAccessDecoData;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isHot() {
        return quickAccessDecoData == null ? false : quickAccessDecoData.getDisplay() == DECORATION_IS_HOT;
    }

    public boolean isNew() {
        return quickAccessDecoData == null ? false : quickAccessDecoData.getDisplay() == DECORATION_IS_NEW;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public long getVersion() {
        return quickAccessDecoData != null ? quickAccessDecoData.getVersion() : -1;
    }

    public int getJsonVersion() {
        return quickAccessDecoData != null ? quickAccessDecoData.getJson_version() : -1;
    }

    public static boolean isAvaialableItem(FloatingListThemeItem item) {
        return true;
    }
}
