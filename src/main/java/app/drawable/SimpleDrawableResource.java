package app.drawable;

import android.graphics.drawable.Drawable;

/**
 * A simple resource that wraps a {@link Drawable}.
 */
public final class SimpleDrawableResource extends DrawableResource<Drawable> {

    public SimpleDrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Override
    public Class<Drawable> c() {
        return (Class<Drawable>) drawable.getClass();
    }

    /**
     * For example, 10x20 gives 800 bytes. A zero or negative product, as with a drawable that has
     * no intrinsic size, is clamped to 1.
     */
    @Override
    public int getSize() {
        // Four bytes per pixel.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    /**
     * Do nothing.
     */
    @Override
    public void b() {
        // Do nothing.
    }
}
