package com.quabevik.aqua.launcher.app.effect;

import app.launcher.pageeffect.PageEffect;
import app.launcher.pageeffect.PageEffectFactory;

/**
 * Integer codes for desktop scroll transitions, with a mapping from code to effect object and
 * back. A new type needs an entry in both methods.
 */
public class DesktopTransitionTypes {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SLIDE = 1;
    public static final int TYPE_CUBE = 2;
    public static final int TYPE_FADEINOUT = 3;
    public static final int TYPE_STAIRS = 4;
    public static final int TYPE_CENTER_ZOOM_SLIDE = 5;
    public static final int TYPE_STACK_FADE = 6;
    public static final int TYPE_WINDMILL = 7;
    public static final int TYPE_FLIP = 8;
    public static final int TYPE_FLIP_TRANSPARENCY = 9;
    public static final int TYPE_FLIP_CRYSTAL = 10;

    /**
     * Returns a new instance on every call; the effect classes of these codes are those of
     * PageEffectFactory (an unknown code gives the default effect).
     */
    public static PageEffect getEffectByType(int type) {
        return PageEffectFactory.create(type);
    }

    /** The code of the effect's class; a null or unrecognised effect yields TYPE_DEFAULT. */
    public static int getTypeByEffect(PageEffect effect) {
        return PageEffectFactory.idOf(effect);
    }
}
