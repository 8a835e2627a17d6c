/*
 * Paints the backgrounds of the one or two desktop panels that the linked DesktopView's scroll
 * position currently shows. onDraw reads that view's scroll to pick a left and a right panel and
 * each one's page offset, then takes the drawable of each panel's background Icon. It paints black
 * behind a side with no background and draws each visible background through drawPanelBackground,
 * where an optional BgTransitionEffect may transform the canvas. It then makes this view the
 * callback of the drawables it just used, so their invalidations repost a redraw. The bounds and
 * matrix fields are scratch state that every draw helper overwrites.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.ViewUtils;

import java.util.HashSet;
import java.util.Set;

import app.launcher.pageeffect.FadeZoomTransition;

public class DesktopMultiPanelBgView extends View {
	/**
	 * One static drawable shared by all instances; drawBlackBackground resets its bounds before
	 * each draw.
	 */
	public static final Drawable BLACK = new ColorDrawable(0xff000000);
	public DesktopView desktopView;
	public final RectF bounds = new RectF();
	
	/**
	 * Holds the drawables whose callback is currently this view; the end of each onDraw empties
	 * and refills it.
	 */
	public final Set<Drawable> attachedDrawables = new HashSet<Drawable>();
	public Matrix matrix = new Matrix();
	
	/**
	 * While this is non-null and its rowCount is 0, onDraw paints no background but still
	 * refreshes the drawable callbacks.
	 */
	public AppSettingsState workspaceDisplayOptions;
	
	public DesktopMultiPanelBgView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		
	}
	
	/**
	 * The target rectangle comes from mapping the drawable's intrinsic rectangle through the
	 * matrix ViewUtils.setFitCenterMatrix builds for the canvas size. position follows the
	 * interface's convention and is passed to the effect unchanged.
	 */
	public final void drawPanelBackground(Canvas canvas, Drawable drawable, int canvasWidth, int canvasHeight, float offsetRatio, int position) {
        if (drawable == null)
            return;

        // Only MyIconErrorDrawable instances are drawn, because the effect interface works on that
        // type; any other drawable is skipped without drawing.
        if (!(drawable instanceof MyIconErrorDrawable))
            return;

        MyIconErrorDrawable myIconErrorDrawable = (MyIconErrorDrawable) drawable;
		
        int panelWidth = drawable.getIntrinsicWidth();
        int panelHeight = drawable.getIntrinsicHeight();

		bounds.set(0, 0, panelWidth, panelHeight);
		ViewUtils.setFitCenterMatrix(panelWidth, panelHeight, canvasWidth, canvasHeight, matrix);
		ViewUtils.mapRectF(matrix, false, bounds);
		
		drawable.setBounds((int)bounds.left,
						   (int)bounds.top,
						   (int)bounds.right,
						   (int)bounds.bottom);

		// The save pairs with the restore below, so the clip and any transform the effect applies
		// are undone even when nothing is drawn.
		canvas.save();

        if (bgTransitionEffect != null) {
            // When transformIcon returns false, nothing is drawn and restoreIcon is not called.
            boolean needRestore = bgTransitionEffect.transformIcon(canvas, myIconErrorDrawable, offsetRatio, canvasWidth, canvasHeight, position);
            if (needRestore) {
                canvas.clipRect(0, 0, canvasWidth, canvasHeight);
                drawable.draw(canvas);
                bgTransitionEffect.restoreIcon(canvas, myIconErrorDrawable, offsetRatio, canvasWidth, canvasHeight);
            }
        }
        else {
            canvas.clipRect(0, 0, canvasWidth, canvasHeight);
            drawable.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * In onDraw the canvas size passed here is the view's own size, so the source and target
     * rectangles of the mapping are the same size.
     */
    public final void drawBlackBackground(Canvas canvas, int canvasWidth, int canvasHeight) {
		Drawable drawable = BLACK;
        int panelWidth = getWidth();
        int panelheight = getHeight();

		bounds.set(0, 0, panelWidth, panelheight);
		ViewUtils.setFitCenterMatrix(panelWidth, panelheight, canvasWidth, canvasHeight, matrix);
		ViewUtils.mapRectF(matrix, false, bounds);
		
		drawable.setBounds((int)bounds.left,
						   (int)bounds.top,
						   (int)bounds.right,
						   (int)bounds.bottom);
		drawable.draw(canvas);
	}
	
	/**
	 * Lets the linked DesktopView update its scroll in the same pass that redraws these
	 * backgrounds.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		if (desktopView != null)
			desktopView.computeScroll();
	}
	
	@Override
	public void invalidateDrawable(Drawable drawable) {
		// Drawables attached in onDraw report here; postInvalidate allows that call to come from a
		// thread other than the UI thread.
		postInvalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (desktopView == null)
			return;
		
		if (desktopView.getChildCount() == 0)
			return;

        int scrollX = desktopView.getScrollX();
        int scrollWidth = desktopView.getMaxScrollX();
        Panel leftPanel = null;
        Panel rightPanel = null;
        float leftOffsetRatio = 0;
        float rightOffsetRatio = 0;
        // A positive scroll range means more than one page. Without cycling, start is scrollX /
        // pageWidth, so with pageWidth 1080 and scrollX 1620 the panels are 1 and 2. A negative
        // scrollX gives -1, which leaves only page 0 as the right panel.
        if (scrollWidth > 0) {
            int startPanelIndex;
            int endPanelIndex;
            if (desktopView.isCycling()) {
                // With cycling, scrollX is wrapped first and the end index wraps too, so the last
                // page pairs with the first.
                scrollX = desktopView.wrapScrollX(scrollX);
                startPanelIndex = desktopView.wrapPageIndex(scrollX / desktopView.pageWidth);
                endPanelIndex = desktopView.wrapPageIndex(startPanelIndex + 1);
            }
            else {
                startPanelIndex = scrollX < 0 ? -1 : scrollX / desktopView.pageWidth;
                endPanelIndex = startPanelIndex + 1;
            }

            // An index outside the children, such as the page after the last one, leaves that side
            // null and it is treated as having no background.
            if (startPanelIndex >= 0 && startPanelIndex < desktopView.getChildCount()) {
                leftOffsetRatio = desktopView.getPageOffset(startPanelIndex);
                View leftPanelView = desktopView.getChildAt(startPanelIndex);
                leftPanel = leftPanelView.getTag() instanceof Panel ? (Panel)leftPanelView.getTag() : null;
            }

            if (endPanelIndex >= 0 && endPanelIndex < desktopView.getChildCount()) {
                rightOffsetRatio = desktopView.getPageOffset(endPanelIndex);
                View rightPanelView = desktopView.getChildAt(endPanelIndex);
                rightPanel = rightPanelView.getTag() instanceof Panel ? (Panel)rightPanelView.getTag() : null;
            }
        }
        else {
            // With a single page there is no scrolling, so page 0 is drawn alone at offset 0.
            leftPanel = (Panel)desktopView.getChildAt(0).getTag();
            leftOffsetRatio = rightOffsetRatio = 0.f;
        }

        Drawable leftDrawable = null;
        if (leftPanel != null) {
            Icon leftIcon = leftPanel.getBackground();
            leftDrawable = leftIcon != null ? leftIcon.getDrawable() : null;
        }

        Drawable rightDrawable = null;
        if (rightPanel != null) {
            Icon rightIcon = rightPanel.getBackground();
            rightDrawable = rightIcon != null ? rightIcon.getDrawable() : null;
        }

		int canvasWidth = getWidth(); 
		int canvasHeight = getHeight();
		
		if (workspaceDisplayOptions == null || workspaceDisplayOptions.rowCount != 0) {
			// A missing left background gets black first, then the right one with position -1. An
			// offset of 1 or more skips the draw.
			if (leftDrawable == null) {
				drawBlackBackground(canvas, canvasWidth, canvasHeight);

                if (rightOffsetRatio < 1.f)
				    drawPanelBackground(canvas, rightDrawable, canvasWidth, canvasHeight, rightOffsetRatio, -1);
			}
			else if (rightDrawable == null) {
				drawBlackBackground(canvas, canvasWidth, canvasHeight);

                if (leftOffsetRatio < 1.f)
				    drawPanelBackground(canvas, leftDrawable, canvasWidth, canvasHeight, leftOffsetRatio, 1);
			}
			else {
                // Draw order decides which background ends on top: FadeZoomTransition puts the
                // left one over the right one, and every other effect does the reverse.
                if (bgTransitionEffect instanceof FadeZoomTransition) {
                    if (rightOffsetRatio < 1.f)
                        drawPanelBackground(canvas, rightDrawable, canvasWidth, canvasHeight, rightOffsetRatio, 0);
                    if (leftOffsetRatio < 1.f)
                        drawPanelBackground(canvas, leftDrawable, canvasWidth, canvasHeight, leftOffsetRatio, 0);
                }
                else {
                    if (leftOffsetRatio < 1.f)
                        drawPanelBackground(canvas, leftDrawable, canvasWidth, canvasHeight, leftOffsetRatio, 0);
                    if (rightOffsetRatio < 1.f)
                        drawPanelBackground(canvas, rightDrawable, canvasWidth, canvasHeight, rightOffsetRatio, 0);
                }
			}
		}

		// All old callbacks are detached before the current ones are attached, so drawables no
		// longer shown stop invalidating this view. This runs even when painting was skipped.
		Drawable[] drawables = new Drawable[] {leftDrawable, rightDrawable};
		for (Drawable drawable : attachedDrawables)
			drawable.setCallback(null);
		attachedDrawables.clear();
		
		for (Drawable drawable : drawables) {
			if (drawable != null) {
				drawable.setCallback(this);
				attachedDrawables.add(drawable);
			}
		}
		
	}
	
	public void setDesktopView(DesktopView desktopView) {
		this.desktopView = desktopView;
	}

    /**
     * Registered on the options object by setWorkspaceDisplayOptions; onChanged redraws only when
     * the flag check on 32 passes.
     */
    public AppSettingsState.FilteredListener optionsListener = new AppSettingsState.FilteredListener(32) {
        @Override
        public void onChanged(int optionsType) {
            if (com.quabevik.aqua.launcher.app.shrunk.e_2.hasFlag(optionsType, 32))
                invalidate();
        }
    };

	/**
	 * Detaches the listener from the previous options object so only one object notifies this
	 * view. The argument is dereferenced, so it must be non-null.
	 */
	public void setWorkspaceDisplayOptions(AppSettingsState workspaceDisplayOptions) {
		if (this.workspaceDisplayOptions != null) {
			this.workspaceDisplayOptions.removeListener(optionsListener);
			this.workspaceDisplayOptions = null;
		}
		
		this.workspaceDisplayOptions = workspaceDisplayOptions;
		this.workspaceDisplayOptions.addListener(optionsListener);
		invalidate();
	}

    /**
     * When null, backgrounds are drawn directly under a clip to the canvas.
     */
    public BgTransitionEffect bgTransitionEffect;

    public void setBgTransitionEffect(BgTransitionEffect bgTransitionEffect) {
        this.bgTransitionEffect = bgTransitionEffect;
    }

    // position is -1 when only the next panel has a background, 1 when only the current one has, 0 when both have
    public static interface BgTransitionEffect {
        /**
         * The return value decides whether the drawable is drawn; restoreIcon runs only after a
         * draw.
         */
        boolean transformIcon(Canvas canvas, MyIconErrorDrawable aquaIcon, float offsetRatio, int width, int height, int position);
        void restoreIcon(Canvas canvas, MyIconErrorDrawable aquaIcon, float offsetRatio, int width, int height);
    }
}
