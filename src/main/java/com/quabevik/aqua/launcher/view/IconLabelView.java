/*
 * A TextView that draws an icon drawable in the upper area and keeps the normal text rendering as
 * a label strip along the bottom. onMeasure runs measureTextOnly to get labelHeight, then sizes
 * the view from the icon size. onLayout subtracts the label strip from the padded area and fits
 * the icon into the rest with scaleIconBounds. onDraw reads those bounds to draw the icon,
 * overlay, text and hide-mark drawables and the badge, then draws the label. setIcon registers the
 * view as the drawable's callback, so invalidateDrawable can pick up intrinsic-size changes and
 * lay the view out again.
 */
package com.quabevik.aqua.launcher.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import app.animation.CropAnimatorUpdateListener;
import app.folder.FolderIconDrawable;

import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.BadgeItem;


public class IconLabelView extends TextView {

	/**
	 * How scaleIconBounds fits the icon's width and height into the space left for it.
	 */
	public enum IconScaleMode {
		/**
		 * target 의 width 에 맞춰서 이미지 resize.
		 */
		MATCH_WIDTH, 
		
		/**
		 * target 의 height 에 맞춰서 이미지 resize.
		 */
		MATCH_HEIGHT, 
		
		/**
		 * target 의 width, height 에 맞춰서 이미지 resize.
		 */
		FILL,
		
		/**
		 * 원본 이미지가 target 보다 작으면 그 크기대로 가운데에 놓고,
		 * 원본 이미지가 target 보다 크면 CENTER_INSIDE 로 동작  
		 */
		FIXED,
		
		/**
		 * Keeps the aspect ratio and scales to whichever side of the target limits it, even when
		 * the icon is smaller than the target.
		 */
		CENTER_INSIDE,
	}
	
    /**
     * When true and the icon is not stateful, drawableStateChanged sets the view alpha to 0.5
     * while pressed and 1 otherwise.
     */
    public boolean builtInDrawableStateChange = true;
    
    /**
	 * 아이콘 영역.
	 * view 의 전체 bounds 에서 padding 과 label 영역을 제외한 곳에 scale mode 를 적용한 곳.
	 */
    public final Rect iconBounds = new Rect();
	/**
	 * The unscaled icon area set in onLayout; onDraw clips to it while resize progress is at most
	 * 1.
	 */
	public final Rect iconClipBounds = new Rect();
	/**
	 * Recomputed on every draw that has label text.
	 */
	public final Rect labelBounds = new Rect();
	/**
	 * A copy of the icon's final drawn bounds, handed to the badge drawer.
	 */
	public final Rect iconDrawBounds = new Rect();
	public boolean labelEnabled = true;
	public boolean enableBadge = true;
	
	public IconScaleMode iconScaleMode = IconScaleMode.FIXED;
	/**
	 * Requested icon size in pixels; zero or less means the drawable's intrinsic size is used
	 * instead (see getIconWidth/getIconHeight).
	 */
	public int iconWidth;
	public int iconHeight;
    /**
     * Cached from the drawable by updateIntrinsicWidth/Height so invalidateDrawable can tell when
     * the drawable's size changed.
     */
    public int intrinsicWidth;
    public int intrinsicHeight;
    public Drawable iconDrawable;
    
    /**
     * Reused buffer for the canvas clip when drawing labelViewBackground.
     */
    public Rect clipBounds = new Rect(); 
    public Drawable labelViewBackground; 
    
    public boolean alignBadgeInside;
    public int iconPadding;
    
    /**
     * Multiplies the icon width to get the view width when the width spec is not EXACTLY; defaults
     * to 1.5.
     */
    public float iconWidthRatio;
	/**
	 * Keeps the full gravity, while TextView itself receives only the horizontal bits (see
	 * setGravity).
	 */
	public int gravity;
	/**
	 * Text height without vertical padding, written by measureTextOnly and read by onLayout and
	 * onDraw.
	 */
	public int labelHeight;
	
	public InfoBadgeDrawer badgeDrawer;
	
	/**
	 * 1.5 dp in pixels, added on both sides of the text by the compound padding overrides.
	 */
	public final int compoundPadding;
	
	public Drawable textDrawable;
    public Drawable markHideDrawable;
    public final Rect markHideBounds = new Rect();
    public final Rect textBounds = new Rect();

	public IconResizeAnimator iconResizeAnimator;
	/**
	 * Drawn beneath the icon until its animator stops running, then dropped in onDraw.
	 */
	public IconOverlay iconOverlay;

	/**
	 * Changes bounds in place. Example: FIXED mode with 100x80 bounds and a 48x48 icon moves left
	 * by 26 and top by 16, giving a centered 48x48 box. A non-positive size takes the bounds'
	 * size, so FIXED then keeps the whole bounds.
	 */
	public static void scaleIconBounds(IconScaleMode scaleMode, int iconWidth, int iconHeight, Rect bounds) {
		if (iconWidth <= 0) 
			iconWidth = bounds.width();
		if (iconHeight <= 0)
			iconHeight = bounds.height();

		// FILL keeps the bounds exactly as given.
		if (scaleMode == IconScaleMode.FILL) {
			// do nothing
		} else if (scaleMode == IconScaleMode.FIXED && iconWidth <= bounds.width() && iconHeight <= bounds.height()) {
			bounds.left += (bounds.width() - iconWidth) / 2;
			bounds.top += (bounds.height() - iconHeight) / 2;
			bounds.right = bounds.left + iconWidth;
			bounds.bottom = bounds.top + iconHeight;
		} else {
			int w;
			int h;
			
			// target 이 이미지보다 가로로 길면 height 에 맞춘다.
			boolean byWidth;
			// Compares aspect ratios: if the target is wider than the icon, height limits.
			// Example: CENTER_INSIDE with 100x80 bounds and a 48x48 icon gives 1.25 > 1, so
			// byWidth is false, h = 80, w = 80.
			if (((float)bounds.width() / bounds.height()) > ((float)iconWidth / iconHeight))
				byWidth = false;
			else 
				byWidth = true;
			
			if (scaleMode == IconScaleMode.MATCH_WIDTH ||
				(scaleMode == IconScaleMode.FIXED && byWidth) ||  
				(scaleMode == IconScaleMode.CENTER_INSIDE && byWidth)) {
				w = bounds.width();
				h = (int)(bounds.width() / (float)iconWidth * iconHeight);
				
			} else {
				w = (int)(bounds.height() / (float)iconHeight * iconWidth);
				h = bounds.height();
			}
			
			// centerX and centerY are read before the edges change, so the scaled box stays
			// centered on the original area.
			bounds.left = bounds.centerX() - w / 2;
			bounds.top = bounds.centerY() - h / 2;
			bounds.right = bounds.left + w;
			bounds.bottom = bounds.top + h;
		}
	}
	
	/**
	 * Reads size, padding, drawable and width ratio from the iconLabelStyle attributes. The
	 * standardIconSize flag replaces both icon sizes with the platform app icon size.
	 */
	public IconLabelView(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.iconLabelStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconLabelView, R.attr.iconLabelStyle, 0);
		iconWidth = a.getDimensionPixelSize(R.styleable.IconLabelView_iconWidth, 0);
		iconHeight = a.getDimensionPixelSize(R.styleable.IconLabelView_iconHeight, 0);
		if (a.getBoolean(R.styleable.IconLabelView_standardIconSize, false)) 
			applyDefaultIconSize();
		
		alignBadgeInside = a.getBoolean(R.styleable.IconLabelView_alignBadgeInside, true);
		iconPadding = a.getDimensionPixelSize(R.styleable.IconLabelView_iconPadding, 0);
		iconDrawable = a.getDrawable(R.styleable.IconLabelView_iconDrawable);
		iconWidthRatio = a.getFloat(R.styleable.IconLabelView_viewWidthWeight, 1.5f);
		a.recycle();
		
		badgeDrawer = new InfoBadgeDrawer(context);
	 
		setEllipsize(TextUtils.TruncateAt.END);

		compoundPadding = (int) (getResources().getDisplayMetrics().density * 1.5f);
	}

	/**
	 * Runs TextView's own measure at the given width and an unspecified height, so the label gets
	 * its natural height. It overwrites the measured size, so onMeasure must set the final
	 * dimension afterwards.
	 */
	@SuppressLint("WrongCall")
	public final void measureTextOnly(int spec) {
		super.onMeasure(spec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		this.labelHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
	}
	
	public final void updateIntrinsicHeight() {
		intrinsicHeight = (iconDrawable != null ? iconDrawable.getIntrinsicHeight() : 0);
	}

	public final void updateIntrinsicWidth() {
		intrinsicWidth = ( iconDrawable != null ? iconDrawable.getIntrinsicWidth() : 0);
	}
	
    /**
     * A stateful icon follows the view's state. Otherwise the pressed alpha is used, if enabled.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (iconDrawable != null && iconDrawable.isStateful())
            iconDrawable.setState(getDrawableState());
        else if (builtInDrawableStateChange) {
            setAlpha(isPressed() ? .5f : 1.0f);
        }
    }

	public void applyDefaultIconSize() {
		int defaultIconSize = getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		setIconWidth(defaultIconSize);
		setIconHeight(defaultIconSize);
	}

	/**
	 * Without a drawable this returns the configured value, which may be 0.
	 */
	private int getIconHeight() {
		if (iconDrawable == null)
			return iconHeight;
		return (iconHeight > 0 ? iconHeight : intrinsicHeight);
	}

	private int getIconWidth() {
		if (iconDrawable == null)
			return iconWidth;
		return (iconWidth > 0 ? iconWidth : intrinsicWidth);
	}

	public final boolean hasLabelText() {
		return labelEnabled && getText().length() > 0;
	}

	/**
	 * For folder icons the animated drawable is the folder's background, so the same lookup is
	 * done here as in getAnimatedIconDrawable.
	 */
	public void seekAnimatedIcon(long time) {
		if (iconDrawable == null)
			return ;
		
	    if (iconDrawable instanceof FolderIconDrawable) {
	        Drawable bgDrawable = ((FolderIconDrawable)iconDrawable).background;
	        if (bgDrawable != null && bgDrawable instanceof AnimatedIconDrawable) {
	            ((AnimatedIconDrawable)bgDrawable).start(time);
	        }
	        
	    } else if (iconDrawable instanceof AnimatedIconDrawable) {
	        ((AnimatedIconDrawable)iconDrawable).start(time);
	    }
	}
	
	
	/**
	 * Returns null when neither the icon nor a folder icon's background is an
	 * AnimatedIconDrawable.
	 */
	public AnimatedIconDrawable getAnimatedIconDrawable(){
	    if (iconDrawable instanceof FolderIconDrawable) { // folderIconDrawable
            FolderIconDrawable folderDrawable = (FolderIconDrawable)iconDrawable;
            Drawable bgDrawable = folderDrawable.background;
            if (bgDrawable != null && bgDrawable instanceof AnimatedIconDrawable) {
                return (AnimatedIconDrawable)bgDrawable;
            }
            
        } else if (iconDrawable instanceof AnimatedIconDrawable) {
            return (AnimatedIconDrawable)iconDrawable;
        }
	    return null;
	}
	
	@Override
	public int getCompoundPaddingLeft() {
		return super.getCompoundPaddingLeft() + compoundPadding;
	}
	
	@Override
	public int getCompoundPaddingRight() {
		return super.getCompoundPaddingRight() + compoundPadding;
	}
	
	/**
	 * Returns the stored full gravity rather than the horizontal-only value passed to TextView.
	 */
	@Override
	public int getGravity() {
		return gravity;
	}

	
	/**
	 * The icon is drawn through iconDrawable, so only an all-null call is accepted; any non-null
	 * drawable throws.
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		if (left != null || top != null || right != null || bottom != null)
			throw new UnsupportedOperationException();
		
	}
	
	public Rect getIconBounds() {
		return iconBounds;
	}
	
	public Rect getIconClipBounds() {
		return iconClipBounds;
	}
	
	public Drawable getIconDrawable() {
		return iconDrawable;
	}
	
	public int getIconPadding() {
		return iconPadding;
	}
	
	/**
	 * Created on first request; onDraw treats a null animator as progress 0.
	 */
	public IconResizeAnimator getIconResizeAnimator() {
		if (iconResizeAnimator == null) {
			iconResizeAnimator = new IconResizeAnimator(); 
		}
		return iconResizeAnimator;
	}
	
	public IconScaleMode getIconScaleMode() {
		return iconScaleMode;
	}
	
	public void startAnimatedIcon() {
		if (iconDrawable == null)
			return ;
		
	    if (iconDrawable instanceof FolderIconDrawable) {
	        Drawable bgDrawable = ((FolderIconDrawable)iconDrawable).background;
	        if (bgDrawable != null && bgDrawable instanceof AnimatedIconDrawable) {
	            ((AnimatedIconDrawable)bgDrawable).stop();
	        }
	        
	    } else if (iconDrawable instanceof AnimatedIconDrawable) {
	        ((AnimatedIconDrawable)iconDrawable).stop();
	    }
	}
	
	/**
	 * Reacts only to the icon. With no explicit icon size, a change in the drawable's intrinsic
	 * size refreshes the cache and requests a new layout, because measure and layout depend on it.
	 */
	@Override
	public void invalidateDrawable(Drawable drawable) {
		if (drawable == iconDrawable) {
            boolean rebound = (iconWidth <= 0 && iconHeight <= 0)
                    && (iconDrawable == null || intrinsicWidth != iconDrawable.getIntrinsicWidth() || intrinsicHeight != iconDrawable.getIntrinsicHeight());
            if (rebound) {
                updateIntrinsicWidth();
                updateIntrinsicHeight();
                requestLayout();
            }

			invalidate();
		}
	}
	
	/**
	 * Resize progress picks the icon bounds: 0 uses iconBounds as they are, up to 1 grows from the
	 * top-left corner under the clip, and above 1 enlarges around the center without the clip.
	 * Example: 48x48 bounds at (10,10) with 0.5 give (10,10,34,34); 1.25 gives a centered 60x60
	 * box.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		int paddingScrollX = getScrollX();
		int paddingScrollY = getScrollY();
		
		if (iconDrawable != null) {

			// Offsets by the scroll position so the icon stays fixed while the TextView content
			// scrolls.
			int sc = canvas.save();
			canvas.translate(paddingScrollX, paddingScrollY);
			
			Float progress = 0f;
			if (iconResizeAnimator != null) {
				progress = (Float)iconResizeAnimator.animator.getAnimatedValue();
			}
			
			int contentSc = 0;
			if (progress <= 1f) {
				contentSc = canvas.save();
				canvas.clipRect(iconClipBounds);
			}
			
			if (progress == 0f) {
				iconDrawable.setBounds(iconBounds);
			} else if (progress <= 1f) {
				iconDrawable.setBounds(
						iconBounds.left, 
						iconBounds.top, 
						(int)(iconBounds.left + iconBounds.width() * progress), 
						(int)(iconBounds.top + iconBounds.height() * progress));
			} else {
				int w = (int)(iconBounds.width() * progress);
				int h = (int)(iconBounds.height() * progress);
				int x = iconBounds.centerX() - w / 2;
				int y = iconBounds.centerY() - h / 2;
				iconDrawable.setBounds(x, y, x + w, y + h);
			}
			
			// Drawn before the icon so it sits underneath. It still draws on the frame where its
			// animator has stopped, then it is cleared.
			if (iconOverlay != null) {
				if (iconOverlay.drawable != null) {
					iconOverlay.drawable.setBounds(iconDrawable.getBounds());
					iconOverlay.drawable.draw(canvas);
				}
				
				if (!iconOverlay.animator.isRunning())
					iconOverlay = null;
			}
			
			iconDrawable.draw(canvas);
			
			Rect actualIconBounds = iconDrawable.getBounds();
			
			// Centered horizontally in the view, with its bottom on the icon's bottom edge.
			if(this.textDrawable != null) {
				int textY = actualIconBounds.bottom;
				int textMarginX = (getWidth() - this.textDrawable.getIntrinsicWidth()) / 2;
				textBounds.set(textMarginX, textY - this.textDrawable.getIntrinsicHeight(), getWidth() - textMarginX, actualIconBounds.bottom);
				this.textDrawable.setBounds(textBounds);
				this.textDrawable.draw(canvas);
			}
			
			// Sits at the icon's top-right corner, pushed outward by the dimension margin.
			if(this.markHideDrawable != null){
			    int markHideMargin = getResources().getDimensionPixelSize(R.dimen.padding_icon_mark_hide);
			    markHideBounds.set(actualIconBounds.right - this.markHideDrawable.getIntrinsicWidth() + markHideMargin, 
			            actualIconBounds.top - markHideMargin / 2, 
			            actualIconBounds.right + markHideMargin, 
			            actualIconBounds.top + this.markHideDrawable.getIntrinsicHeight() - markHideMargin / 2);
                this.markHideDrawable.setBounds(markHideBounds);
                this.markHideDrawable.draw(canvas);
            }

			iconDrawBounds.set(iconDrawable.getBounds());

			if (enableBadge && getTag() instanceof BadgeItem && enableBadge) {
			    BadgeItem info = (BadgeItem)getTag();
			    if (info.getBadgeCount() > 0) {
					// When the badge is not aligned inside, the icon clip is dropped so the badge
					// can extend past the icon area.
					if (!alignBadgeInside && contentSc != 0)
						canvas.restoreToCount(contentSc);
					
					badgeDrawer.draw(canvas, info.getBadgeCount(), iconDrawBounds, getWidth(), alignBadgeInside, info.isDrawBadgeDot());
				}
			}
			
			// Restoring to the outer save also undoes the clip from the inner save.
			canvas.restoreToCount(sc);
		}
	
		// Moves the canvas down so the bottom strip, labelHeight tall, lines up with the text
		// TextView measured. The clip keeps the text out of the icon area.
		if (hasLabelText()) {
			
			canvas.save();
			
			canvas.translate(0f, getHeight() - getPaddingTop() - getPaddingBottom() - labelHeight);
			labelBounds.set(
					getPaddingLeft(),
					0, 
					getWidth() - getPaddingRight(), 
					labelHeight);
			labelBounds.offset(paddingScrollX, getPaddingTop() + paddingScrollY);
			canvas.clipRect(labelBounds);
			super.onDraw(canvas);
			
			canvas.restore();
		}
		
		// Drawn last, over the icon and label, across the whole current clip.
		if (labelViewBackground != null) {
			canvas.getClipBounds(clipBounds);
			labelViewBackground.setBounds(clipBounds);
			labelViewBackground.draw(canvas);
		}
	}
	
	/**
	 * Uses labelHeight from the latest measure pass, so a label change needs a new measure before
	 * this is correct.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		
		iconBounds.set(paddingLeft, paddingTop, 
				right - left - paddingRight, 
				bottom - top - paddingBottom);
		
		if (hasLabelText()) {
			iconBounds.bottom -= labelHeight + iconPadding;
		}
		
		// Copied before scaling, so the clip holds the whole icon area and not the fitted box.
		iconClipBounds.set(iconBounds);
		
		int iconWidth = getIconWidth();
		int iconHeight = getIconHeight();
		scaleIconBounds(iconScaleMode, iconWidth, iconHeight, iconBounds);
		
		invalidate();
	}

	/**
	 * Example: 48px icon, ratio 1.5, padding 4+4 gives width 80. AT_MOST 70 caps it at 70, and the
	 * text is measured again at that width. Height is 48 + vertical padding + labelHeight +
	 * iconPadding when there is label text.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		
		// Measured first with the parent's spec, so labelHeight is set even when the width is
		// EXACTLY.
		measureTextOnly(widthMeasureSpec);

		int width;
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			width = widthSpecSize;
		} else {
			int iw = getIconWidth();
			width = (iw > 0 ? (int)(iw * iconWidthRatio) + paddingLeft + paddingRight : widthSpecSize);
			
			if (widthSpecMode == MeasureSpec.AT_MOST)
				width = Math.min(width, widthSpecSize);
			measureTextOnly(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST));
		}
		
		int height;
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			height = heightSpecSize;
				
		} else {
			int ih = getIconHeight();
			height = (ih > 0 ? ih + paddingTop + paddingBottom : heightSpecSize);
			
			if (hasLabelText()) {
				height += labelHeight + iconPadding;				
			}
			
			if (heightSpecMode == MeasureSpec.AT_MOST)
				height = Math.min(height, heightSpecSize);
		}

		this.setMeasuredDimension(width, height);
	}
	
	public void setAlignBadgeInside(boolean alignBadgeInside) {
		this.alignBadgeInside = alignBadgeInside;
	}
	
	public void setEnableBadge(boolean enable) {
	    this.enableBadge = enable;
	}
	
	/**
	 * Re-runs drawableStateChanged so a newly enabled alpha rule applies at once.
	 */
	public void setEnableBuiltInDrawableStateChange(boolean enable) {
	    if (this.builtInDrawableStateChange == enable)
	        return;
	    this.builtInDrawableStateChange = enable;
	    this.drawableStateChanged();
	}
	
	/**
	 * TextView gets only the horizontal part because the label's vertical place is set by onDraw's
	 * translation.
	 */
	@Override
	public void setGravity(int gravity) {
		this.gravity = gravity;
		super.setGravity(gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
	}
	
	/**
	 * Skips wrapping when the current icon already holds this exact bitmap, so the drawable and
	 * its state are kept.
	 */
	public void setIcon(Bitmap iconBitmap) {
		if (iconDrawable instanceof ScaledBitmapDrawable && ((ScaledBitmapDrawable)iconDrawable).bitmap == iconBitmap)
			return ;
		
		setIcon(new ScaledBitmapDrawable(iconBitmap));
	}

	/**
	 * The same drawable only refreshes intrinsic sizes and takes back the callback. A new drawable
	 * detaches the old one only if its callback points here. Off the main thread the overlay is
	 * kept and no layout is requested, so the caller must call updateView afterwards.
	 */
	public void setIcon(Drawable iconDrawable) {
		if (this.iconDrawable == iconDrawable) {
			updateIntrinsicWidth();
			updateIntrinsicHeight();

			if (this.iconDrawable != null && this.iconDrawable.getCallback() != this) {
	            this.iconDrawable.setCallback(this);
                requestLayout();
                invalidate();
			}
	        return ;
		}
		
		if (this.iconDrawable != null && this.iconDrawable.getCallback() == this) {
		    this.iconDrawable.setCallback(null);
		}
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
		if (mainThread)
		    iconOverlay = null;
		
		this.iconDrawable = iconDrawable;
		updateIntrinsicWidth();
		updateIntrinsicHeight();
		
		if (this.iconDrawable != null)
			this.iconDrawable.setCallback(this);

		if (mainThread) {
		    requestLayout();
		    invalidate();
		}
	}
	

	/**
	 * Clears the icon and label a previous bind set, so a recycled view is bound from blank.
	 */
	public void reset() {
		setIcon((Drawable) null);
		setText(null);
	}

	/**
	 * Lays out and redraws the view for the icon and label just set.
	 */
	public void updateView() {
		requestLayout();
		invalidate();
	}

	/**
	 * Each size or mode setter requests layout, because onMeasure and onLayout read these values.
	 */
	public void setIconHeight(int iconSize) {
		this.iconHeight = iconSize;
		requestLayout();
		invalidate();
	}
	
	public void setIconPadding(int iconPadding) {
		this.iconPadding = iconPadding;
		requestLayout();
		invalidate();
	}
	
	public void setIconScaleMode(IconScaleMode iconScaleMode) {
		this.iconScaleMode = iconScaleMode;
		requestLayout();
		invalidate();
	}
	
	public void setIconWidth(int iconSize) {
		this.iconWidth = iconSize;
		requestLayout();
		invalidate();
	}
	
	public void setLabelEnabled(boolean labelEnabled) {
		this.labelEnabled = labelEnabled;
		requestLayout();
		invalidate();
	}

	/**
	 * Applied at the next draw; no invalidate is requested.
	 */
	public void setLabelViewBackground(Drawable labelViewBackground) {
		this.labelViewBackground = labelViewBackground;
	}
	
	public void setMarkHideDrawable(Drawable markHideDrawable) {
        this.markHideDrawable = markHideDrawable;
        this.invalidate();
    }
	
	public void setTextDrawable(Drawable textDrawable) {
		this.textDrawable = textDrawable;
		this.invalidate();
	}
	
	/**
	 * A null or unknown name makes valueOf throw, and the mode falls back to FIXED.
	 */
	public void setIconScaleMode(String scaleModeName) {
		IconScaleMode scaleMode = null;
		try {
			scaleMode = IconScaleMode.valueOf(scaleModeName);
		} catch (Exception e) {
			scaleMode = IconScaleMode.FIXED; 
		}
		setIconScaleMode(scaleMode);
	}
	
	/**
	 * Animates onDraw's resize progress between 0.5 and 1 over 150 ms. Each run starts from the
	 * current animated value, or from the opposite end if none exists yet.
	 */
	public class IconResizeAnimator {
		public final IconLabelView iconLabelView = IconLabelView.this;
		public final ValueAnimator.AnimatorUpdateListener updateListener = new CropAnimatorUpdateListener(this, 1);
		public ValueAnimator animator = new ValueAnimator();
		
	 	public void expandIcon() {
			Float currentValue = (Float)animator.getAnimatedValue();
			if (currentValue == null)
				currentValue = 0.5f;

			animator.setInterpolator(new DecelerateInterpolator());
			animator.addUpdateListener(updateListener);
			animator.setDuration(150);
			animator.setFloatValues(currentValue, 1f);
			animator.start();
	 	}
	
		public void shrinkIcon() {
			Float currentValue = (Float)animator.getAnimatedValue();
			if (currentValue == null)
				currentValue = 1f;

			animator.setInterpolator(new DecelerateInterpolator());
			animator.addUpdateListener(updateListener);
			animator.setDuration(150);
			animator.setFloatValues(currentValue, 0.5f);
			animator.start();
	 	}
	}

	/**
	 * Pairs the drawable drawn under the icon with the animator whose running state keeps it alive
	 * in onDraw.
	 */
	public class IconOverlay {
		public Drawable drawable;
		public ValueAnimator animator;
	}

}
