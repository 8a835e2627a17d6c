package prefs;

import android.content.Context;

import com.quabevik.common.util.PrefsHelper;

/**
 * Icon preferences: whether the user has changed an item's icon in the item editor.
 */
public class IconPrefs {
    public static final PrefsHelper.BoolKey ICON_CHANGED = new PrefsHelper.BoolKey("icon_changed", false);

    public static void setIconChanged(Context context, boolean changed) {
        ICON_CHANGED.setValue(context, changed);
    }
}
