/*
 * Lays its children out as horizontal pages, one every mPageWidth pixels, and moves between them
 * by changing the view's own scrollX. Touches first reach onInterceptTouchEvent, which hands the
 * gesture to onTouchEvent once maybeStartDrag sees a mostly horizontal move past the paging slop.
 * onTouchEvent then follows the finger and, on release, picks a page from the position and fling
 * velocity and calls snapToPage, which starts a Scroller that computeScroll drains. The shared
 * mTransitioning flag is raised by beginTransition and cleared when the scroll settles or
 * setCurrentPage jumps. While it is set, onLayout leaves scrollX alone and drawChild draws only
 * the centre page and its two neighbours, each through drawPage, which passes an optional
 * ScrollTransitionEffect the page's offset from the viewport.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.common.util.TimberLog;

public class RootPagedView extends ViewGroup {
	private static final String LOGTAG = "RootPagedView";
	
	/**
	 * Doubles as "no pointer" for mActivePointerId, as the not-found result of findPointerIndex,
	 * and as the "no page yet" value of mCurrentPage checked in getCurrentPageView.
	 */
	static final int INVALID_POINTER = -1;

	protected static final int TOUCH_STATE_REST = 0;  
	protected static final int TOUCH_STATE_SCROLLING = 1;  
	
	/**
	 * In pixels per second, because onTouchEvent computes velocity with a unit of 1000 ms; a
	 * release slower than this snaps to the nearest page instead of flinging.
	 */
	protected static final int SNAP_VELOCITY = 600;  

    public enum Direction { left, right };

    public enum SnapDirection { Auto, Left, Right }
    
    public VelocityTracker mVelocityTracker;
    public float mMaxFlingVelocity;
    public boolean mTransitioning;
    
    
    /**
     * Stays -1 until setCurrentPage or snapToPage runs; refreshPages, called on every child add or
     * remove, clamps it to a real index.
     */
    public int mCurrentPage = -1;  

    public Scroller mScroller;
    public int mTouchState = TOUCH_STATE_REST;  
    public int mTouchSlop;

    /**
     * Where the gesture started, used by maybeStartDrag to measure distance and angle; mLastX is
     * the last X already applied to the scroll.
     */
    public float mDownX;
    public float mDownY;
    public float mLastX;
    public int mActivePointerId;

    public int mPageHeight;
    public int mPageWidth;
    
    /**
     * 1.0 lays pages out at full size; a smaller value shrinks each page and leaves a gap between
     * neighbours (see onLayout).
     */
    public float mLayoutScale = 1.0f;
    public int mPageInset;
    
    /**
     * Forces onLayout to recompute mPageWidth and mPageHeight even when the bounds did not change.
     */
    public boolean mLayoutDirty = true;
    
    /**
     * One instance shared by every page; onLayout resets it, and the transition effect receives it
     * for each page it draws.
     */
    public PageTransform mPageTransform = new PageTransform();

    public boolean mPagingEnabled = true;
    
    public class PageTransform {
    	public float scale;
    	public float pivotX;
    	public float pivotY;
    }
    
    public RootPagedView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        
        Context appContext = getContext();

        // The decelerate interpolator makes snaps start fast and ease into the target page.
        mScroller = new Scroller(appContext, new DecelerateInterpolator(2.0f));
        final ViewConfiguration configuration = ViewConfiguration.get(appContext);
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The paging slop is the minimum horizontal travel maybeStartDrag needs before a drag
        // begins.
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        configuration.getScaledPagingTouchSlop();

        setHorizontalScrollBarEnabled(true);
        
		WorkspaceView workspace = null;
        for (int i = 0; i < getChildCount(); i++) {
        	View view = getChildAt(i);
        	if (view instanceof WorkspaceView) {
        		workspace = (WorkspaceView)view;
        	}
        }
    }
    
    public float getLayoutScale() {
    	return mLayoutScale;
    }
    
    /**
     * Marking the layout dirty is what makes the next onLayout recompute the page size for the new
     * scale.
     */
    public void setLayoutScale(float scale) {
    	mLayoutScale = scale;
    	mLayoutDirty = true;
		this.requestLayout();
    }
    
    @Override
    public void scrollTo(int x, int y) {
    	super.scrollTo(x, y);
    }
    
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
        // Both the page size and the children's exact specs are derived from these sizes, so an
        // unbounded spec cannot be honoured.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("PagedView does not support UNSPECIFIED mode.");
        }
        
        // This view keeps the full size while each child is measured exactly at the scaled size,
        // e.g. 1080x1920 at scale 0.8 gives children 864x1536.
        setMeasuredDimension(width, height);
        
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(width * mLayoutScale), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(height * mLayoutScale), MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		
        // Guards the divisions by width below.
        if (width <= 0 || height <= 0)
        	return;
        
        if (mLayoutDirty || changed) {
            if (mLayoutScale != 1.0f) {
                // Page stride is a bit wider than the scaled page so neighbours are separated.
                // Example: scale 0.8, width 1080, height 1920 gives (0.2*0.8/3 + 0.8)*1080 = 921,
                // and mPageHeight = 1920*921/1080 = 1637.
                mPageWidth = (int) (((1 - mLayoutScale) * mLayoutScale / 3 + mLayoutScale) * width);
                mPageHeight = height * mPageWidth / width;
            } else {
                mPageWidth = width;
                mPageHeight = height;
            }
        } else if (mLayoutScale == 1.0f) {
            if (mPageWidth != width || mPageHeight != height) {
            	mPageWidth = width;
            	mPageHeight = height;
            }
        }
		
        // Subtracts the same gap again, so with the numbers above the child is 921 - 57.6 = 863
        // wide and 863*1920/1080 = 1534 high, close to scale times the view size.
        int layoutChildWidth = (int) (mPageWidth - (1 - mLayoutScale) * mLayoutScale / 3 * width);
        int layoutChildHeight = layoutChildWidth * height / width;

        // Reset to scale 1 with the pivot at the child's centre before being applied to every
        // child below.
        mPageTransform.scale = 1;
        mPageTransform.pivotX = layoutChildWidth / 2;
        mPageTransform.pivotY = layoutChildHeight / 2;
        
        // Centres the first page horizontally, (1080 - 863) / 2 = 108 in the example; mPageInset
        // keeps this so drawPage can find each page's left edge.
        int childLeft = (width - layoutChildWidth) / 2;
        mPageInset = childLeft;
        
        // Top margin of pivotY * (1 - scale); with the default centre pivot, 960 for height 1920,
        // scale 0.8 gives 192, roughly centring the shrunken page.
        int childTop = (int)(getPivotY() - (getPivotY() * mLayoutScale));
        
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            child.setScaleX(mPageTransform.scale);
            child.setScaleY(mPageTransform.scale);
            child.setPivotX(mPageTransform.pivotX);
            child.setPivotY(mPageTransform.pivotY);
            child.layout(childLeft, childTop, childLeft + layoutChildWidth, childTop
                    + layoutChildHeight);
            
            // Pages sit one stride apart, so page i starts at mPageInset + i * mPageWidth.
            childLeft += mPageWidth;
        }

        // While a drag or snap is running the scroll belongs to the finger or Scroller; otherwise
        // the scroll is re-aligned to the current page, which matters after the stride changes.
        if (!mTransitioning) {
        	scrollTo(mCurrentPage * mPageWidth, 0);
        }
        
        mLayoutDirty = false;
	}

	/**
	 * setCurrentPage clamps the index to the new child count and jumps without animation, then the
	 * dirty flag makes onLayout resize every page.
	 */
	public void refreshPages() {
    	setCurrentPage(mCurrentPage);
    	
    	mLayoutDirty = true;
    	requestLayout();
	}
	
	public void beginTransition() {
		if (!mTransitioning) 
			mTransitioning = true;
	}
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// A disabled pager claims every touch, so its pages never receive events; onTouchEvent
    	// then consumes them too.
    	if (!isEnabled()) {
    		return true;
    	}
    	
		final int action = ev.getAction();
        
    	// The tracker is released on pointer-up and up, so it is obtained again lazily for the
    	// next gesture.
    	if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        
        
        switch (action & MotionEvent.ACTION_MASK) {
           case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
    			mDownY = ev.getY();
                mLastX = mDownX;
                mActivePointerId = ev.getPointerId(0);
                
                // A touch during a running snap is taken over at once as a drag, so the finger
                // catches the moving page; otherwise the gesture waits for maybeStartDrag.
                if (mScroller.isFinished()) {
                    mTouchState = TOUCH_STATE_REST;
                    mScroller.abortAnimation();
                } else {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    beginTransition();
                }
				break;
            } 
            
			case MotionEvent.ACTION_MOVE: {
    			if (mActivePointerId != INVALID_POINTER) {
    				maybeStartDrag(ev);
    			}
		        break;
			}
            
            case MotionEvent.ACTION_POINTER_UP: {
            	onPointerUp(ev);
                releaseVelocityTracker();
                break;
            } 
            
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
            	releaseVelocityTracker();
                break;
        }
        
        // Intercepting from here on routes the remaining events of the gesture to onTouchEvent.
        return mTouchState == TOUCH_STATE_SCROLLING;
    }

	public final void onPointerUp(MotionEvent ev) {
		// Extracts which pointer index this POINTER_UP refers to from the packed action value.
		int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. 
        	final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastX = ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            
            if (mVelocityTracker != null) {
                // Clearing drops samples from the lifted pointer so they do not skew the release
                // velocity.
                mVelocityTracker.clear();
            }
        }
	}

	public final void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
    		mVelocityTracker.recycle();
    		mVelocityTracker = null;
    	}
	}
    
    
    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
    	if (child.getVisibility() != View.VISIBLE) {
    		return false;
    	}
    	
    	int childIndex = indexOfChild(child);
    	
    	// At rest every visible child is drawn; drawPage treats pages beyond one stride as
    	// resting.
    	if (!mTransitioning) {
			int scrollPos = getScrollX();
			return drawPage(childIndex, canvas, child, drawingTime);
		}
    	
    	// NOTE: transitioning은 bounceback 할 때 true 인 상태로 움직임. 
    	int numScrollingChild = getVisibleCenterPage();
    	// During a transition only the centre page and its neighbours are drawn, e.g. centre 3
    	// draws 2, 3 and 4; at page 0 the clamp makes this 0 and 1.
    	if(childIndex != numScrollingChild
    			&& childIndex != clampPage(numScrollingChild - 1)
    			&& childIndex != clampPage(numScrollingChild + 1))
    		return false;

		int scrollPos = getScrollX();
		return drawPage(childIndex, canvas, child, drawingTime);
    }

    public final Rect clipBounds = new Rect();
    /**
     * Offset is measured in pages from the viewport, e.g. page 2, stride 1000, scrollX 1500 gives
     * (2000 - 1500) / 1000 = 0.5, and scrollX 2500 gives -0.5.
     */
    public final boolean drawPage(int childIndex, Canvas canvas, View child, long drawingTime) {
		final int pageWidth = mPageWidth;
		final int scrollPos = getScrollX();
		final int left = pageWidth * childIndex + mPageInset;

		float childOffset = ((float)(childIndex * pageWidth - scrollPos)) / pageWidth;

		boolean performClipRecover = mLayoutScale < 1.0f;
		// Pages more than one stride away are pinned to plus or minus 1 when scaled down, so
		// neighbours stay at the edge; at full scale they count as resting (0).
		if (childOffset > 1) {
			childOffset = performClipRecover ? 1 : 0;
		} else if (childOffset < -1) {
			childOffset = performClipRecover ? -1 : 0;
		}
		
		// A page at rest outside a transition only gets the effect's transform and is drawn
		// normally.
		if (!mTransitioning && childOffset == 0) {
			if (mScrollTransitionEffect != null)
				mScrollTransitionEffect.applyPageTransform(child, mPageTransform);
			return super.drawChild(canvas, child, drawingTime);
		}
		
		boolean result = false;

		canvas.save();
		// The canvas is shifted to the page's left edge so the clip and the effect hooks work in
		// page-local coordinates.
		canvas.translate(left, 0);
		
		if (mScrollTransitionEffect != null && mScrollTransitionEffect.shouldClipToScreen()) {
			DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
			clipBounds.set(canvas.getClipBounds());
			clipBounds.top = 0;
			// Only the vertical clip is widened to the display height; the horizontal clip from
			// the canvas is kept.
			clipBounds.bottom = displayMetrics.heightPixels;
			canvas.clipRect(clipBounds);
		}
		
		// The effect can veto drawing this page by returning false; without an effect the page is
		// always drawn.
		boolean drawChild = mScrollTransitionEffect != null ? mScrollTransitionEffect.beforeDrawChild(canvas, childOffset, child, mPageWidth, mPageHeight, mPageTransform) : true;
		if (drawChild) {
			// The shift is undone before drawing because the child is already laid out at its own
			// position, then restored for drawAfterChild.
			canvas.translate(-left, 0);
			
			result = super.drawChild(canvas, child, drawingTime);
			
			canvas.translate(left, 0);

			if (mScrollTransitionEffect != null)
				mScrollTransitionEffect.drawAfterChild(canvas, childOffset, child, mPageTransform);
		}
		
		canvas.restore();
		
		return result;
    }
    
    /**
     * With no children this returns 0, since the upper bound of -1 is lifted by the max.
     */
    public int clampPage(int page) {
    	page = Math.min(page, getChildCount() - 1);
    	page = Math.max(0, page);
    	return page;
    }
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public View getCurrentPageView() {
		int currentPage = getCurrentPage();
		if (currentPage != INVALID_POINTER)
			return getChildAt(currentPage);
		else
			return null;
	}
	
    
    /**
     * Copies each Scroller step into scrollX and keeps redrawing; once it finishes and no finger
     * drag is active, clearing mTransitioning returns layout and drawing to rest behaviour.
     */
    @Override
    public void computeScroll() {
		super.computeScroll();
		
		if (mScroller.computeScrollOffset()) {
			if (getScrollX() != mScroller.getCurrX()) {
				setScrollX(mScroller.getCurrX());
			}
			
            postInvalidate();
        } else if (mTouchState != TOUCH_STATE_SCROLLING) {
        	mTransitioning = false;
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (!isEnabled()) {
    		return true;
    	}
    	
        // Touches are declined only when paging is disabled and there are fewer than two pages.
        if (!mPagingEnabled && getChildCount() < 2) {
            return false;
        }
		
    	final int action = ev.getAction();
    	
    	if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Aborting stops a snap where it is, so the page stays under the finger.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mDownX = ev.getX();
    			mDownY = ev.getY();
                mLastX = mDownX;
                mActivePointerId = ev.getPointerId(0);
                break;
            }
            
            case MotionEvent.ACTION_MOVE: {
            	if (mTouchState == TOUCH_STATE_SCROLLING) {
                	int pointerIndex = ev.findPointerIndex(mActivePointerId);
                	if (pointerIndex != INVALID_POINTER) {
                		final float x = ev.getX(pointerIndex);
                		final float dx = mLastX - x;

                		mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);

                		// Moves under one pixel leave mLastX unchanged so they add up until they
                		// reach a whole pixel.
                		if (Math.abs(dx) >= 1) {
                			// The scroll is held at 0 on the left; overscroll on the right is
                			// clamped only when the release snaps.
                			scrollTo(Math.max(0, (int) (dx + getScrollX())), 0);
                			mLastX = x;
                		} else {
                			awakenScrollBars();
                		}
                	}
        		} else {
        			return maybeStartDrag(ev);
        		}
                break;
            }
            
            case MotionEvent.ACTION_UP: {
            	if (mTouchState == TOUCH_STATE_SCROLLING) {
	            	final VelocityTracker velocityTracker = mVelocityTracker;
	                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);

	                int velocityX = (int) velocityTracker.getXVelocity(mActivePointerId);
                    int scrollX = getScrollX();
                    // Rounds to the nearest page and narrows it for a fling. Example with stride
                    // 1000 and scrollX 1300: nearest is 1; a fast positive velocity bounds to
                    // 1300/1000 = 1, a fast negative one to 2300/1000 = 2, and a slow release
                    // keeps 1.
                    int whichPage = (scrollX + (mPageWidth / 2)) / mPageWidth;
                    if (velocityX > SNAP_VELOCITY) {
                        // Fling hard enough to move left
                        // Don't fling across more than one screen at a time.
                        int bound = scrollX / mPageWidth;
                        whichPage = Math.min(whichPage, bound);
                    } else if (velocityX < -SNAP_VELOCITY) {
                        // Fling hard enough to move right
                        // Don't fling across more than one screen at a time.
                        int bound = (scrollX + mPageWidth) / mPageWidth;
                        whichPage = Math.max(whichPage, bound);
                    } else {
                    	velocityX = 0;
                    }

	                int finalPage = clampPage(whichPage);
	                SnapDirection direction = SnapDirection.Auto;
	                // Passing -1 lets snapToPage derive the duration from distance and velocity.
	                snapToPage(finalPage, velocityX, -1);
	                mTouchState = TOUCH_STATE_REST;
	                mActivePointerId = INVALID_POINTER;
	                releaseVelocityTracker();
                }
                break;
            }
            
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
					// A cancelled drag snaps to whichever page is nearest, with no fling.
					int whichPage = getVisibleCenterPage();
					SnapDirection direction = SnapDirection.Auto;
					snapToPage(whichPage, 0, -1);
				}
                mTouchState = TOUCH_STATE_REST;
				mActivePointerId = INVALID_POINTER;
				releaseVelocityTracker();
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
                
            case MotionEvent.ACTION_POINTER_UP:
            	onPointerUp(ev);
                break;
        }
        
        return true;
    }

	/**
	 * A drag starts once horizontal travel reaches the slop and the move is under 45 degrees, i.e.
	 * more horizontal than vertical. Example: 30 px across and 20 down is about 34 degrees and
	 * starts a drag; 40 down is about 53 degrees and does not.
	 */
	public final boolean maybeStartDrag(MotionEvent ev) {
		int pointerIndex = ev.findPointerIndex(mActivePointerId);
    	if (pointerIndex == INVALID_POINTER) {
    		return false;
    	}
		
		final float x = ev.getX(pointerIndex);
		final float y = ev.getY(pointerIndex);
        final float xDist = Math.abs(x - mDownX);
        final float yDist = Math.abs(y - mDownY);
        
        if (xDist >= mTouchSlop && Math.toDegrees(Math.atan2(yDist, xDist)) < 45) {
            mTouchState = TOUCH_STATE_SCROLLING;
            beginTransition();
            
            final float xDiff = x - mDownX;
            Direction dragDirection;
            if (xDiff < 0) {
            	dragDirection = Direction.right;
            } else {
            	dragDirection = Direction.left;
            }
        }
        
        return mTouchState == TOUCH_STATE_SCROLLING;
	}
	
	/**
	 * Rounds the scroll to the nearest page, e.g. scrollX 1600 with stride 1000 gives (1600 + 500)
	 * / 1000 = 2; before layout sets a stride, the stored page is returned to avoid dividing by
	 * zero.
	 */
	public int getVisibleCenterPage() {
		int scrollX = getScrollX();
		scrollX += mPageWidth / 2;
		if (mPageWidth != 0)
			return clampPage(scrollX / mPageWidth);
		else
			return mCurrentPage;
	}
	
    public final void snapToPage(int whichPage, int velocity, int duration) {
    	whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
    	int newX = whichPage * mPageWidth;
    	
        // already scrolling to this page
        if (!mScroller.isFinished() && mScroller.getFinalX() == newX) {
        	return;
        }

        int scrollX = getScrollX();
        int delta = newX - getScrollX();
        TimberLog.d(LOGTAG, "snapToScreen(), whichScreen : " + whichPage + ", delta : " + delta);
        if (delta != 0) {
            // a non-positive duration is derived from the distance and velocity
            if (duration <= 0) {
                // One step of 350 ms per whole page crossed plus one, e.g. a 500 px move at stride
                // 1000 gives 350, or 450 with no velocity.
                final int baseDuration = (Math.abs(delta) / mPageWidth + 1) * 350;
                int velocitySpeed = Math.abs(velocity);
                if (velocitySpeed > 0) {
                	// A slower fling takes longer. With a base of 350 and velocity 2500, this is
                	// 350 + 140 = 490.
                	duration = (int) (baseDuration / (velocitySpeed / 2500.0f) * 0.4f + baseDuration);
                } else {
                	duration = baseDuration + 100;
                }
            }
            awakenScrollBars(duration);
            mScroller.startScroll(scrollX, 0, delta, 0, duration);
            
            // Marking the transition keeps onLayout from resetting the scroll and limits drawing
            // until computeScroll sees the Scroller finish.
            beginTransition();
        }

    	invalidate();
    	
		// The target becomes the current page immediately, before the animation ends, and also
		// when no movement was needed.
		mCurrentPage = whichPage;
    }

	/**
	 * Every add or remove re-clamps the current page and relays out all pages through
	 * refreshPages.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		
		refreshPages();
	}
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		
		refreshPages();
	}
	
	@Override
	public void removeView(View view) {
		super.removeView(view);
		
		refreshPages();
	}
	
	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		
		refreshPages();
	}
	
	@Override
	public void removeViews(int start, int count) {
		super.removeViews(start, count);
		
		refreshPages();
	}

	public void setCurrentPage(int currentPage) {
	    if (!mScroller.isFinished()) {
	        mScroller.abortAnimation();
	    }
	
	    // Clamps to a valid index, e.g. 5 with three children becomes 2; before the first layout
	    // mPageWidth is 0, so the scroll is 0 and onLayout later moves it to the page.
	    currentPage = Math.min(Math.max(currentPage, 0), Math.max(0, getChildCount() - 1));
	    int x = getScrollX();
	    int offset = mPageWidth * currentPage;
	    offset = Math.max(offset, 0);
	    
	    if (x != offset) {
	        scrollTo(offset, 0);
	    }
	
	    if (mCurrentPage != currentPage) {
	    	mCurrentPage = currentPage;
	    }
	
	    if (mTransitioning) {
	        mTransitioning = false;
	    }
	}

	public ScrollTransitionEffect getScrollTransitionEffect() {
		return mScrollTransitionEffect;
	}
	
	/**
	 * The outgoing effect gets applyPageTransform on every child before it is replaced; setting
	 * null skips the drawing-order and redraw updates.
	 */
	public void setScrollTransitionEffect(ScrollTransitionEffect scrollTransitionEffect) {
		if (mScrollTransitionEffect != null) {
			final int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				mScrollTransitionEffect.applyPageTransform(child, mPageTransform);
			}
		}
		
		mScrollTransitionEffect = scrollTransitionEffect;
		
		if (scrollTransitionEffect != null) {
			setChildrenDrawingOrderEnabled(mScrollTransitionEffect.isChildrenDrawingOrderEnabled());
			
			invalidate();
		}
	}

	public ScrollTransitionEffect mScrollTransitionEffect;
	
	/**
	 * drawPage calls beforeDrawChild, which can skip the page, then drawAfterChild after the page
	 * is drawn; resting pages get applyPageTransform instead.
	 */
	public interface ScrollTransitionEffect {
		public void applyPageTransform(View child, PageTransform pageTransform);
		public boolean beforeDrawChild(Canvas canvas, float childOffset, View child, int pageWidth, int pageHeight, PageTransform pageTransform);
		public void drawAfterChild(Canvas canvas, float childOffset, View child, PageTransform pageTransform);
		public boolean shouldClipToScreen();
		public boolean isChildrenDrawingOrderEnabled();
		public int getChildDrawingIndex(int childCount, int i, int drawingIndex);
	}
	
	@Override
	public int getChildDrawingOrder(int childCount, int i) {
		if (mScrollTransitionEffect != null) {
			return mScrollTransitionEffect.getChildDrawingIndex(childCount, i, mCurrentPage);
		} else {
			return super.getChildDrawingOrder(childCount, i);
		}
	}

	/**
	 * Copies the page count and current page only at this call; tapping a page snaps there with
	 * velocity 2500 and a fixed 400 ms.
	 */
	public void setPageIndicatorView(PageIndicatorView pageIndicatorView) {
		if (pageIndicatorView != null) {
			pageIndicatorView.setPageCount(getChildCount());
			pageIndicatorView.setCurrentPage(mCurrentPage);
			pageIndicatorView.setOnGestureListener(new PageIndicatorView.OnPageSelectedListener() {
				@Override
				public void onPageSelected(int pageNo) {
					SnapDirection direction = SnapDirection.Auto;
					snapToPage(pageNo, 2500, 400);
				}
			});
		}
	}

}
