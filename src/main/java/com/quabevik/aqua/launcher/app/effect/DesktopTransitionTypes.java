package com.quabevik.aqua.launcher.app.effect;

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
     * Returns a new instance on every call. Any code not listed, TYPE_DEFAULT included, falls back
     * to DefaultTransitionEffect.
     */
    public static DesktopViewScrollTransitionEffect getEffectByType(int type) {
        return type == TYPE_SLIDE ? new SlideTransitionEffect()
                : type == TYPE_STAIRS ? new StairsTransitionEffect()
                : type == TYPE_CUBE ? new CubeTransitionEffect()
                : type == TYPE_FADEINOUT ? new FadeInOutTransitionEffect()
                : type == TYPE_CENTER_ZOOM_SLIDE ? new SideZoomOutSlideEffect()
                : type == TYPE_STACK_FADE ? new StackFadeTransitionEffect()
                : type == TYPE_WINDMILL ? new WindmillTransitionEffect()
                : type == TYPE_FLIP ? new FlipTransitionEffect()
                : type == TYPE_FLIP_TRANSPARENCY ? new FlipTransparencyTransitionEffect()
                : type == TYPE_FLIP_CRYSTAL ? new FlipCrystalTransitionEffect()
                : new DefaultTransitionEffect();
    }

    /**
     * Matches by instanceof in the order listed, so a subclass gets the code of the first listed
     * class it extends. A null or unrecognised effect yields TYPE_DEFAULT.
     */
    public static int getTypeByEffect(DesktopViewScrollTransitionEffect effect) {
        return effect instanceof SlideTransitionEffect ? TYPE_SLIDE
                : effect instanceof StairsTransitionEffect ? TYPE_STAIRS
                : effect instanceof CubeTransitionEffect ? TYPE_CUBE
                : effect instanceof FadeInOutTransitionEffect ? TYPE_FADEINOUT
                : effect instanceof SideZoomOutSlideEffect ? TYPE_CENTER_ZOOM_SLIDE
                : effect instanceof StackFadeTransitionEffect ? TYPE_STACK_FADE
                : effect instanceof WindmillTransitionEffect ? TYPE_WINDMILL
                : effect instanceof FlipTransitionEffect ? TYPE_FLIP
                : effect instanceof FlipTransparencyTransitionEffect ? TYPE_FLIP_TRANSPARENCY
                : effect instanceof FlipCrystalTransitionEffect ? TYPE_FLIP_CRYSTAL
                : TYPE_DEFAULT;
    }
}
