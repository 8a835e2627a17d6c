package app.animation2;

import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

/**
 * Preferences of the GL season effect (sakura, bubble, maple, snow): the chosen effect's
 * ThemeRegistry name, null for none, and whether the effect surface runs at all.
 */
public final class FeatureFlags {
    public static final PrefsHelper.StringKey seasonEffect =
        new PrefsHelper.StringKey(PrefsKey.CURRENT_GL_EFFECT, null);
    public static final PrefsHelper.BoolKey effectEnabled =
        new PrefsHelper.BoolKey(PrefsKey.GL_EFFECT_TOGGLE, true);

    private FeatureFlags() {
    }
}
