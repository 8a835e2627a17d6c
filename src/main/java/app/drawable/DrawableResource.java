package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.o_2;
import com.bumptech.glide.load.engine.r_2;

import java.util.Objects;

import animation.FrameDrawable;

/**
 * An {@link r_2} that wraps a {@link Drawable}.
 *
 * @param <T> The type of {@link Drawable} wrapped by this resource.
 */
public abstract class DrawableResource<T extends Drawable> implements r_2, o_2 {
    public final T drawable;

    /**
     * Constructor that wraps a non null {@link Drawable}.
     *
     * @param drawable The drawable to wrap.
     */
    public DrawableResource(T drawable) {
        this.drawable = Objects.requireNonNull(drawable, "Argument must not be null");
    }

    @Override
    public Object get() {
        // With a constant state, each call returns a new drawable, so callers do not share one
        // instance's mutable state. Without one, every caller gets this same object.
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return drawable;
        } else {
            return constantState.newDrawable();
        }
    }

    /**
     * For {@link BitmapDrawable}s and {@link FrameDrawable}s, prepares the underlying
     * {@link android.graphics.Bitmap} for display. For all other drawables, this method does nothing.
     */
    @Override
    public void a() {
        // Only the bitmap is touched. Drawables of any other type are ignored.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof FrameDrawable) {
            ((FrameDrawable) drawable).getFrameBitmap().prepareToDraw();
        }
    }

}
