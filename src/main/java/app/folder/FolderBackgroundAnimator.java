/*
 * Animates a highlight behind a folder target with two ScaledFrame drawables that take turns, so
 * the newly shown frame grows in while the previous one shrinks away. showFrame picks the next
 * frame, places it, starts its grow animation and then fades out the prior frame. Every animator
 * tick invalidates the host view, which must call drawFrames while drawing so the current scales
 * get painted.
 */
package app.folder;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.buzzhome.R;

public class FolderBackgroundAnimator {
    /**
     * The animator's current value is the scale factor, while the alpha field is only the paint
     * alpha handed to the icon.
     */
    public class ScaledFrame extends Drawable {
        public int alpha = 255;
        public Rect bounds = new Rect();
        public Drawable icon;
        public ValueAnimator animator = new ValueAnimator();

        @Override
        public void draw(Canvas canvas) {
            // A null animated value, before any animation has run, counts as scale 0 and hides the
            // frame.
            Float alpha = (Float) animator.getAnimatedValue();
            if (alpha == null)
                alpha = 0.0f;

            if (alpha <= 0.0f || icon == null)
                return;

            canvas.save();
            canvas.translate(bounds.left, bounds.top);

            int w = bounds.width();
            int h = bounds.height();
            // Scales about the centre of the bounds, after translating so that the bounds'
            // top-left corner is the origin.
            canvas.scale(alpha, alpha, w / 2, h / 2);
            icon.setAlpha(this.alpha);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
    public View view;
    public ScaledFrame frames[] = new ScaledFrame[2];
    /**
     * Stays -1 until the first showFrame, meaning no frame has been shown yet.
     */
    public int activeIndex;

    public final ValueAnimator.AnimatorUpdateListener updateListener = animation -> view.invalidate();

    public FolderBackgroundAnimator(View view) {
        this.view = view;
        activeIndex = -1;
        for (int i = 0; i < frames.length; ++i) {
            frames[i] = new ScaledFrame();
            frames[i].icon = this.view.getContext().getResources().getDrawable(R.drawable.ic_folder_bg);
            frames[i].animator.addUpdateListener(updateListener);
        }
    }

    public void showFrame(Rect bounds) {
        int previousIndex = activeIndex;
        // Cycles through the frames: -1 becomes 0 on the first call, then 1, 0, 1 and so on. A
        // previous index of -1 turns the fade-out below into a no-op.
        activeIndex += 1;
        activeIndex %= frames.length;

        ScaledFrame frame = frames[activeIndex];
        frame.bounds.set(bounds);
        ValueAnimator animator = frame.animator;
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(150);
        animator.setFloatValues(0.5f, 1.0f);
        animator.start();

        fadeOut(previousIndex);
    }

    public void fadeOutAll() {
        for (int i = 0; i < frames.length; ++i) {
            fadeOut(i);
        }
    }

    public final void fadeOut(int index) {
        if (index == -1)
            return;

        ValueAnimator anim = frames[index].animator;
        Float value = (Float) anim.getAnimatedValue();

        // Fades from the current scale, so a frame stopped at 0.8 shrinks from 0.8 to 0 instead of
        // jumping. A frame that is already at 0, or has never run, is left alone.
        float from = value != null ? value : 0.0f;
        if (from <= 0.0f) {
            return;
        }

        anim.setInterpolator(new AccelerateInterpolator());
        anim.setFloatValues(from, 0.0f);
        anim.setDuration(150);
        anim.start();
    }

    public void drawFrames(Canvas canvas) {
        for (int i = 0; i < frames.length; ++i) {
            frames[i].draw(canvas);
        }
    }
}
