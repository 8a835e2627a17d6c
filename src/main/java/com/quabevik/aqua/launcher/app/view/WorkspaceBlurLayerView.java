/*
 * Draws a blurred snapshot of the current desktop panel over the workspace and crossfades the two:
 * showBlur fades the blur in and the workspace out, and hideBlur does the reverse. Blurs are
 * cached per Panel in a WeakHashMap and tagged with the panel's version. A missing or stale entry
 * starts a build: the panel is drawn at 1/8 size on the main thread, blurred on an io thread, and
 * delivered on the main thread to callbacks that receive a BlurRequest. onDraw only reads the
 * cache and never starts a build. setWorkspaceView must be called before any show, hide or draw.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WorkspaceBlurLayerView extends View {
    public static final int NO_FLAGS = 0;
    /**
     * Reused by onDraw to compute where the blur is drawn, so that each frame avoids new
     * allocations.
     */
    public final RectF bounds = new RectF();
    public final Matrix matrix = new Matrix();

    /**
     * True from showBlur until hideBlur; it makes both calls idempotent and keeps retryBlurTask
     * running.
     */
    public boolean blurring = false;
    public boolean lastBlurEnabled = false;
    /**
     * Non-null only while a fade runs. Its current value lets a reversed fade start from the alpha
     * already reached.
     */
    public ValueAnimator fadeAnimator;
    /**
     * The row count from the last showBlur; a change in it clears the cache.
     */
    public int lastDisplayOption;
    public WorkspaceView workspaceView;

    /**
     * Carries the panel, page and blur flag of one build to the success and error callbacks.
     */
    public class BlurRequest {
        public final WorkspaceBlurLayerView layerView = WorkspaceBlurLayerView.this;
        public final Panel panel;
        public final int page;
        public final boolean withBlur;

        public BlurRequest(Panel panel, int page, boolean withBlur) {
            this.panel = panel;
            this.page = page;
            this.withBlur = withBlur;
        }
    }

    /**
     * A cache entry. pending stays true until a drawable is supplied, and version is compared with
     * Panel.getVersion() to detect stale blurs.
     */
    public class CachedBlur {
        public Drawable drawable;
        public boolean pending = true;
        public long version;
    }

    public Handler handler = new Handler();
    // Retries showing the blur until the desktop has been loaded
    public Runnable retryBlurTask = new Runnable() {
        @Override
        public void run() {
            // Removing itself first means this task never has more than one queued copy.
            handler.removeCallbacks(this);
            if(!blurring)
                return;

            Desktop desktop = (Desktop)workspaceView.getDesktopView().getTag();
            if(desktop != null) {
                // Resets the flag so that showBlur does not take its early return.
                blurring = false;
                showBlur(true);
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };


    public WorkspaceBlurLayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Weak keys let a discarded Panel drop its cached blur.
     */
    public WeakHashMap<Panel, CachedBlur> blurCache = new WeakHashMap<>();

    /**
     * With setTask false this only looks up the cache, as onDraw does. With setTask true it
     * replaces stale entries and starts a build. The first request returns null, because the new
     * pending entry is not assigned to cachedBlur; a later call returns the drawable once the
     * entry is no longer pending.
     */
    public final Drawable getBlurDrawable(boolean setTask, boolean withBlur) {
        DesktopView desktopView = workspaceView.getDesktopView();
        int currentPage = desktopView.getCurrentPage();
        Desktop desktop = (Desktop)desktopView.getTag();
        if(desktop != null) {
            Panel panel = (Panel)desktop.getChildAt(currentPage);

            CachedBlur cachedBlur = blurCache.get(panel);
            // The version check applies only when setTask is true, so onDraw keeps drawing an
            // outdated blur rather than dropping it.
            if(cachedBlur != null && setTask && cachedBlur.version != panel.getVersion())
                cachedBlur = null;

            if(cachedBlur == null && setTask) {
                // inferred: a pending entry stands for the request until its drawable arrives (the
                // error path removes it again)
                CachedBlur pendingBlur = new CachedBlur();
                pendingBlur.version = panel.getVersion();
                blurCache.put(panel, pendingBlur);
                // This uses the page number read above, so the request names the page that was
                // snapshotted.
                final BlurRequest blurRequest = new BlurRequest(panel, currentPage, withBlur);
                // inferred (lost R8 lambda): the panel is drawn small here on the main thread and
                // blurred in the background by scaling it down and up again
                final Bitmap small = drawPanelSmall(desktopView.getPanelViewAt(currentPage));
                java.util.concurrent.Callable<Drawable> task = () -> blurPanel(small);
                new io.reactivex.internal.operators.single.SingleFromCallable<>(task).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new com.quabevik.appwidget.ActionDispatcher(blurRequest, 22),
                                new com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter(blurRequest, 2));
            }

            // A pending entry yields null, so callers draw nothing until its drawable is ready.
            if(cachedBlur != null && !cachedBlur.pending)
                return cachedBlur.drawable;
        }
        return null;
    }

    /** The panel view drawn at 1/8 of its size, or null while it has no size. */
    private static Bitmap drawPanelSmall(View panelView) {
        // Below 8 pixels, dividing by 8 would give a zero dimension, which Bitmap.createBitmap
        // rejects.
        if(panelView == null || panelView.getWidth() < 8 || panelView.getHeight() < 8)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(panelView.getWidth() / 8, panelView.getHeight() / 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // For a 1080x1920 panel the bitmap is 135x240, and the 1/8 scale makes the whole view fit
        // into it.
        canvas.scale(1 / 8f, 1 / 8f);
        panelView.draw(canvas);
        return bitmap;
    }

    /** Halves the small image and scales it back with filtering; drawn fit-centered it shows blurred. */
    private Drawable blurPanel(Bitmap small) {
        // The exception ends the Single with an error, so the error callback receives it in place
        // of a drawable.
        if(small == null)
            throw new IllegalStateException("panel has no view to blur");
        // This runs on the io thread. 135x240 becomes 67x120 and is filtered back up to 135x240;
        // Math.max keeps a 1-pixel side from becoming 0.
        Bitmap half = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2), Math.max(1, small.getHeight() / 2), true);
        Bitmap blurred = Bitmap.createScaledBitmap(half, small.getWidth(), small.getHeight(), true);
        return new BitmapDrawable(getResources(), blurred);
    }

    public void hideBlur(boolean animationEnabled) {
        if(!blurring)
            return;
        blurring = false;

        // Full alpha is the starting point unless a fade is running, in which case hiding
        // continues from its current value.
        int alpha = 255;
        if(fadeAnimator != null) {
            alpha = (Integer)fadeAnimator.getAnimatedValue();
            fadeAnimator.cancel();
            fadeAnimator = null;
            workspaceView.animate().setListener(null).cancel();
        }

        // Passing true can start a rebuild for a stale panel even while hiding.
        Drawable blurDrawable = getBlurDrawable(true, false);
        if(blurDrawable != null && animationEnabled)
            fadeAnimator = animateBlurAlpha(blurDrawable, alpha, 0, true);
        else {
            if(blurDrawable != null)
                blurDrawable.setAlpha(0);

            // Without animation the workspace is restored at once, and invalidate clears the blur
            // from the screen.
            workspaceView.setVisibility(VISIBLE);
            workspaceView.setAlpha(1.0f);

            invalidate();
        }

        // Drops are disabled while the blur shows and are re-enabled here.
        workspaceView.getDesktopView().setDropEnabled(true);
        workspaceView.getDockView().setDropEnabled(true);

        // Trim the cache, dropping blurs ordered by their panel's distance from the current page
        if(blurCache.size() > 5) {
            // A panel that appears at several indexes keeps its smallest distance.
            Map<Panel, PanelDistance> distances = new HashMap<Panel, PanelDistance>();
            int currentPage = workspaceView.getDesktopView().getCurrentPage();
            Desktop desktop = (Desktop) workspaceView.getDesktopView().getTag();
            for(int i = 0; i < desktop.getChildCount(); i++) {
                Panel panel = (Panel)desktop.getChildAt(i);
                if(panel == null)
                    continue;

                int dist = (currentPage > i) ? currentPage - i : i - currentPage;
                PanelDistance panelDistance = distances.get(panel);
                if(panelDistance == null || dist < panelDistance.distance) {
                    if(panelDistance == null) {
                        panelDistance = new PanelDistance();
                        panelDistance.panel = panel;
                    }

                    panelDistance.distance = dist;
                }
                distances.put(panel, panelDistance);
            }

            List<PanelDistance> panelDistances = new ArrayList<WorkspaceBlurLayerView.PanelDistance>(
                    distances.values());
            // Ordering comes from SortComparator.BY_ORDER.
            Collections.sort(panelDistances, SortComparator.BY_ORDER);
            for(int i = 0; i < panelDistances.size(); i++) {
                blurCache.remove(panelDistances.get(i).panel);
                // Removal stops once fewer than five entries remain, so a cache of 7 ends at 4 if
                // each removed panel had an entry.
                if(blurCache.size() < 5)
                    break;
            }
        }
    }

    public class PanelDistance {
        public Panel panel;
        public int distance;
    }

    public void showBlur(boolean animationEnabled) {
        if(blurring)
            return;
        blurring = true;

        if(getVisibility() != View.VISIBLE)
            setVisibility(VISIBLE);

        // The display check uses the workspace row count.
        int displayOption = workspaceView.getDisplayOptions().rowCount;
        boolean blurEnabled = LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency.getValue(
                getContext()).booleanValue();

        // Cached blurs are stale once the display settings change
        if(lastDisplayOption != displayOption || lastBlurEnabled != blurEnabled) {
            // Cleared entries are rebuilt on demand with the new settings.
            blurCache.clear();

            lastDisplayOption = displayOption;
            lastBlurEnabled = blurEnabled;
        }

        // Zero is the starting point unless a fade is running, in which case it continues from the
        // fade's current alpha.
        int alpha = 0;
        if(fadeAnimator != null) {
            alpha = (Integer)fadeAnimator.getAnimatedValue();
            fadeAnimator.cancel();
            fadeAnimator = null;

            workspaceView.animate().setListener(null).cancel();
        }

        Desktop desktop = (Desktop)workspaceView.getDesktopView().getTag();
        // Returns with blurring still true, because retryBlurTask stops once the flag is cleared.
        if(desktop == null) {
            handler.removeCallbacks(retryBlurTask);
            handler.postDelayed(retryBlurTask, 500);
            return;
        }

        // A null result on the first show leaves the workspace visible, and nothing is drawn until
        // a later call finds the finished blur.
        Drawable blurDrawable = getBlurDrawable(true, true);

        if(blurDrawable != null) {
            if(animationEnabled)
                fadeAnimator = animateBlurAlpha(blurDrawable, alpha, 255, false);
            else {
                workspaceView.setAlpha(0.0f);
                workspaceView.setVisibility(INVISIBLE);

                blurDrawable.setAlpha(255);
                invalidate();
            }
        }

        workspaceView.getDesktopView().setDropEnabled(false);
        workspaceView.getDockView().setDropEnabled(false);
    }

    public final ValueAnimator animateBlurAlpha(final Drawable drawable, int v1, int v2,
            final boolean withBlur) {
        // The blur alpha runs from v1 to v2 over 150 ms, while the workspace moves the opposite
        // way through alpha (255 - v) / 255. Showing from 0 to 255 fades the workspace from 1.0 to
        // 0.0.
        ValueAnimator alphaAnimation = ValueAnimator.ofInt(v1, v2);
        alphaAnimation.addUpdateListener(new AnimationUpdateListener(this, drawable, 0));
        alphaAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only hideBlur passes true, so with a row count of 0 the whole cache is dropped
                // after each hide.
                if(withBlur && lastDisplayOption == NO_FLAGS)
                    blurCache.clear();
                fadeAnimator = null;
            }
        });
        alphaAnimation.setDuration(150);
        alphaAnimation.start();

        workspaceView.animate().setListener(null).cancel();

        workspaceView.setVisibility(VISIBLE);
        // Starts the workspace from the opposite of v1, so a reversed fade picks up from where the
        // previous one stopped.
        workspaceView.setAlpha((255 - v1) / 255.0f);
        workspaceView.animate().alpha((255 - v2) / 255.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a fully faded workspace becomes INVISIBLE; a fade back to 1.0 leaves it
                // VISIBLE.
                if(workspaceView.getAlpha() == 0.0f)
                    workspaceView.setVisibility(INVISIBLE);

                workspaceView.animate().setListener(null);
            }
        }).start();

        invalidate();

        return alphaAnimation;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!blurring && fadeAnimator == null)
            return;

        Drawable blurDrawable = getBlurDrawable(false, false);

        int w = getWidth();
        int h = getHeight();

        if(blurDrawable != null) {
            int dw = blurDrawable.getIntrinsicWidth();
            int dh = blurDrawable.getIntrinsicHeight();

            bounds.set(0, 0, dw, dh);
            // The fit-center matrix scales the small blur up to the view size: 135x240 in a
            // 1080x1920 view scales by 8 and gives bounds of 0,0,1080,1920.
            ViewUtils.setFitCenterMatrix(dw, dh, w, h, matrix);
            ViewUtils.mapRectF(matrix, false, bounds);

            blurDrawable.setBounds((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);

            canvas.save();
            // Clipping keeps any part of the mapped bounds outside the view from being drawn.
            canvas.clipRect(0, 0, w, h);

            blurDrawable.draw(canvas);

            canvas.restore();
        }
    }

    /**
     * Only stores the reference; blurring, retries and drawing all dereference it.
     */
    public void setWorkspaceView(WorkspaceView workspaceView) {
        this.workspaceView = workspaceView;
    }
}
