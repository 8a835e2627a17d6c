package app.launcher.pageeffect;

/**
 * The desktop page effect for a transition id (the edit menu's ids, stored in the
 * desktop-transition preference) and back.
 *
 * Pairing: slide (1), cube (2) and fade in/out (3) are paired with the classes their labels name
 * (SlideEffect, CubeEffect, AlphaFadeEffect, the "Fading Effect"). The other ids (0, 4 stairs,
 * 5 (no menu entry), 6 stack fade, 7 windmill, 8 flip, 9 flip transparency, 10 flip crystal) are
 * paired with the remaining classes BY ORDER (ids ascending, classes in name order), not by
 * what they look like.
 */
public final class PageEffectFactory {
    private PageEffectFactory() {
    }

    /** The effect of the id; an unknown id gives the default (id 0) effect. */
    public static PageEffect create(int id) {
        switch (id) {
            case 1: return new SlideEffect();
            case 2: return new CubeEffect();
            case 3: return new AlphaFadeEffect();
            // by order from here on
            case 4: return new AdditiveFadeEffect();
            case 5: return new CubeTransition();
            case 6: return new FadeZoomTransition();
            case 7: return new FlipZoomEffect();
            case 8: return new GlassPanelEffect();
            case 9: return new ScaleEffect();
            case 10: return new ScaleFlipEffect();
            default: return new AddFadeTransition();
        }
    }

    /** The id of the effect's class (the inverse of create); 0 for null or another class. */
    public static int idOf(PageEffect effect) {
        if (effect instanceof SlideEffect) return 1;
        if (effect instanceof CubeEffect) return 2;
        if (effect instanceof AlphaFadeEffect) return 3;
        if (effect instanceof AdditiveFadeEffect) return 4;
        if (effect instanceof CubeTransition) return 5;
        if (effect instanceof FadeZoomTransition) return 6;
        if (effect instanceof FlipZoomEffect) return 7;
        if (effect instanceof GlassPanelEffect) return 8;
        if (effect instanceof ScaleEffect) return 9;
        if (effect instanceof ScaleFlipEffect) return 10;
        return 0;
    }
}
