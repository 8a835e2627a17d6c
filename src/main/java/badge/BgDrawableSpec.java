package badge;

/**
 * One background layer of an info badge shape: a nine-patch drawable resource. A scalable layer
 * grows as a whole until the count text fits inside its padding; any other layer only widens its
 * padded area around the text. tinted tells whether the layer takes the badge's background colour;
 * as with view.infobadge.BackgroundDrawableSet (the same layer under another name), a layer
 * given by its resource alone is tinted.
 */
public class BgDrawableSpec {
    public final int resId;
    public final boolean tinted;
    public final boolean scalable;

    public BgDrawableSpec(int resId) {
        this(resId, true, false);
    }

    public BgDrawableSpec(int resId, boolean tinted, boolean scalable) {
        this.resId = resId;
        this.tinted = tinted;
        this.scalable = scalable;
    }
}
