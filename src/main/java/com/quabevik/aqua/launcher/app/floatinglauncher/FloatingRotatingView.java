/*
 * Shows a circular launcher menu: a central anchor button toggles it open or shut, and the items
 * are spread on an arc by translating views. Each item is one icon and one title, kept at the same
 * child index in two parallel containers. Drags are turned into angle changes around the view's
 * center, passed through rotateBy into rotateItems, which saves the angle in
 * FloatingSettingsKeys.ROTATION_ANGLE and places the items again. A fling posts a self-repeating
 * runnable that keeps rotating with decaying speed, and RotatingListener callbacks report when
 * expanding or collapsing starts and ends.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;



import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.floatinglauncher.theme.RotatingChildView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FloatingRotatingView extends FrameLayout {

	public enum RotatingDirection {
		NONE, UP, DOWN,
	}
	
	/**
	 * Angle in degrees, 0 to 360, of the previous touch point around the view center; each move
	 * subtracts it from currentAngle to get that step's rotation.
	 */
	public float lastAngle;
	public float currentAngle;
	/**
	 * Notifications loop over a copy of this list, so a listener may remove itself inside its
	 * callback without a ConcurrentModificationException.
	 */
	public final List<RotatingListener> listeners = new ArrayList<RotatingListener>();
	/**
	 * rotateItems returns at once while this is false, so the items only move while the menu is
	 * open.
	 */
	public boolean expanded;
	public FloatingFullView.AddItemListener addButtonListener;
	
	// 터치 처리 관련 변수
	public GestureDetector gestureDetector = new GestureDetector(getContext(), new FlingListener());
	public int touchSlop;
	/**
	 * Set on up or cancel and cleared on down; FlingRunnable keeps going only while it is true, so
	 * touching again stops a fling.
	 */
	public boolean touchReleased;
	/**
	 * Written by rotateItems from the sign of the latest diff; a fling takes its sign from it, and
	 * FlingRunnable stops once it changes.
	 */
	public RotatingDirection direction = RotatingDirection.NONE;
	public int downX;
	public int downY;
	public boolean moved;
	/**
	 * While true, gesture detection, drag rotation and the long-press add action are all
	 * suppressed.
	 */
	public boolean showingCoachMark;


	public class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent from, MotionEvent to,
				float velocityX, float velocityY) {
			// Speed ignores axis and sign: vx = -800 and vy = 600 give 1400, which becomes -1400
			// when the last rotation went DOWN.
			float vx = Math.abs(velocityX);
			float vy = Math.abs(velocityY);
			float velocity = vx + vy;
			if (direction == RotatingDirection.DOWN) {
				velocity *= -1;
			}
			FloatingRotatingView.this.post(new FlingRunnable(velocity, direction));
			return true;
		}
	}

	// Keeps rotating with a decaying velocity after a fling, until the direction changes or the finger touches again
	public class FlingRunnable implements Runnable {

		public float velocity;
		public RotatingDirection dir;

		public FlingRunnable(float velocity, RotatingDirection rotatingDirection) {
			this.velocity = velocity;
			this.dir = rotatingDirection;
		}

		@Override
		public void run() {
			// A rotation in the other direction since this fling began ends it.
			if (dir != direction) {
				return;
			}
			if (Math.abs(velocity) <= 10) {
				return;
			}
			if (touchReleased == false) {
				return;
			}
			// rotateBy passes true as rotateItems' avoid flag, so once |velocity| is below 336
			// (0.28 × 1200) each step is skipped while the runnable keeps reposting until the
			// cutoff of 10.
			rotateBy(velocity / 1200, true);
			// Starting at 1400, each step turns about 1.17 degrees, and dividing by 1.0666 reaches
			// the cutoff of 10 after roughly 77 steps.
			velocity = velocity / 1.0666f;
			// Reposting onto the view's queue gives one rotation step per pass of the message
			// loop.
			post(this);
		}
	}

	public FloatingRotatingView(Context context) {
        this(context, null);
    }
	
    public FloatingRotatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public FloatingRotatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public final void initView() {
        // Attaches the layout's children to this view; onFinishInflate calls this only when the
        // anchor is still missing, which prevents a second inflation.
        LayoutInflater.from(getContext()).inflate(R.layout.floating_rotating_view, this, true);
        ((MirrorImageView) findViewById(R.id.anchor_view)).setOnClickListener(v -> {
            if (expanded) {
                collapseWithAnimation();
            } else {
                expand();
            }
        });

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector gets the event before children or interception do, so a fling is still seen
		// while a child handles the touch.
		if (this.showingCoachMark == false) {
			this.gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The constructor has already inflated the layout, so this only runs if the anchor view is
		// absent.
		if (findViewById(R.id.anchor_view) == null) {
			initView();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		// Returning the superclass result lets the down reach the children; the state recorded
		// here lets a later intercepted move rotate relative to the down point.
		case MotionEvent.ACTION_DOWN:
			moved = false;
			touchReleased = false;
			downX = x;
			downY = y;
			lastAngle = angleOf(y - getHeight() / 2, x - getWidth() / 2);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the finger passes touchSlop on either axis, this view takes the gesture and
			// later moves go to onTouchEvent; until then children keep it.
			if (moved == false
					&& (Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop)) {
				this.moved = true;
			}
			return this.moved;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (showingCoachMark) {
			return false;
		}
		int action = event.getActionMasked();
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
            touchReleased = false;
			// Reached only when no child took the down, so the starting angle is recorded here as
			// well as in onInterceptTouchEvent.
			lastAngle = angleOf(y - getHeight() / 2, x - getWidth() / 2);
			break;
		case MotionEvent.ACTION_MOVE:
			currentAngle = angleOf(y - getHeight() / 2, x - getWidth() / 2);
			// Crossing the zero angle gives a large jump, for example 350 to 10 is -340; rotateBy
			// drops any step over 200, so that move rotates nothing.
			float diff = currentAngle - lastAngle;
			rotateBy(diff, false);
			lastAngle = currentAngle;
            return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchReleased = true;
            return true;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture.
		return true;
	}

	public void setIsShowingCoachMark(boolean isShowing) {
		this.showingCoachMark = isShowing;
	}

	public void setOnAddItemButtonClickListener(FloatingFullView.AddItemListener addItemOnClickListener) {
		this.addButtonListener = addItemOnClickListener;
	}

    /**
     * Called from collapse's animator when the collapse animation finishes.
     */
    public static void onCollapseAnimationEnd(FloatingRotatingView view) {
        view.notifyCollapsed();
    }

    public void addListener(RotatingListener listener) {
        this.listeners.add(listener);
    }
    public void removeListener(RotatingListener listener) {
        this.listeners.remove(listener);
    }
    public final boolean isAnchorOnLeft() {
        // Compares the view's horizontal center with half the screen width: on a 1080-pixel
        // screen, centerX 300 is below 540 and counts as left. Reads getLayoutParams, so it needs
        // layout params to be set.
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        float centerX = getX() + getLayoutParams().width / 2.0f;
        return centerX < screenWidth / 2;
    }

    public final void notifyExpanded() {
        for (RotatingListener listener : new ArrayList<RotatingListener>(this.listeners)) {
            listener.onExpanded();
        }
    }

    public final void notifyCollapsed() {
        for (RotatingListener listener : new ArrayList<RotatingListener>(this.listeners)) {
            listener.onCollapsed();
        }
    }

    public MirrorImageView getAnchorView() {
        return (MirrorImageView) findViewById(R.id.anchor_view);
    }

    public FrameLayout getIconCircleContainer() {
        return ((FrameLayout) findViewById(R.id.icon_rotating_view_container));
    }

    public FrameLayout getTitleCircleConatiner() {
        return ((FrameLayout) findViewById(R.id.title_rotating_view_container));
    }

    public void clearListeners() {
        this.listeners.clear();
    }
    
    public void collapseWithAnimation() {
        collapse(true);
    }

    public float angleOf(double y, double x) {
        // atan2 takes y first; results are moved into [0, 360). With screen y growing downward, y
        // = -10 and x = 0 give -90, which becomes 270 (straight up).
        float angle = (float) Math.toDegrees(Math.atan2(y, x));
        if (angle < 0) {
        	return angle + 360;
        }
        return angle;
    }

    public void restorePosition() {
        // Applies the saved angle again with zero diff and no animation; like every rotateItems
        // call, it has no effect while collapsed.
        rotateItems(FloatingSettingsKeys.ROTATION_ANGLE.getValue(getContext()), 0, null, false);
    }

    public final float computeStartAngle(boolean left) {
        int iconDiameter = getIconCircleContainer().getLayoutParams().width;
        int pointDiameter = getAnchorView().getLayoutParams().width;
        // Example: icon circle 400 and anchor 100 give diff 150. With left true, angleOf(-150,
        // 100) is about 303.69, so the result is -33.69 and becomes 326.31. With left false,
        // angleOf(150, 100) is about 56.31, giving 213.69. rotateItems uses these as its right and
        // left bounds.
        int diff = (iconDiameter / 2) - (pointDiameter / 2);
        float startAngle = 270.0f - angleOf(left ? -diff : diff, (float) getAnchorView().getLayoutParams().width);
        return startAngle < 0 ? startAngle + 360 : startAngle;
    }

    public void collapse(boolean animate) {
        // Assumes the title container has a child at every icon index, since getChildAt(i) is used
        // on both containers.
        expanded = false;
        FrameLayout iconCircleContainer = getIconCircleContainer();
        FrameLayout titleCircleContainer = getTitleCircleConatiner();
        int childCount = iconCircleContainer.getChildCount();
        // The animated path disables each icon (expand enables them again) and slides icons and
        // titles to the center while fading them. The immediate path resets only translation and
        // reports onCollapsed before onCollapseStart.
        if (animate) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                    FloatingRotatingView.onCollapseAnimationEnd(FloatingRotatingView.this);
                }
            });
            for (int i = 0; i < childCount; i++) {
                View view = iconCircleContainer.getChildAt(i);
                view.setEnabled(false);
        		// Every playTogether call adds to the same set, so all the animators start at the
        		// same moment.
        		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f}));
        		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0f}));
        		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f}));
                View titleView = titleCircleContainer.getChildAt(i);
                animatorSet.playTogether(ObjectAnimator.ofFloat(titleView, "translationX", new float[]{0.0f}));
                animatorSet.playTogether(ObjectAnimator.ofFloat(titleView, "translationY", new float[]{0.0f}));
                animatorSet.playTogether(ObjectAnimator.ofFloat(titleView, "alpha", new float[]{0.0f}));
            }
            animatorSet.start();
        } else {
            for (int i = 0; i < childCount; i++) {
                View view = iconCircleContainer.getChildAt(i);
                View titleView = titleCircleContainer.getChildAt(i);
        		view.setTranslationX(0.0f);
        		view.setTranslationY(0.0f);
        		titleView.setTranslationX(0.0f);
        		titleView.setTranslationY(0.0f);
            }
            notifyCollapsed();
        }
        for (RotatingListener listener : new ArrayList<RotatingListener>(this.listeners)) {
            listener.onCollapseStart();
        }
    }

    public final void rotateItems(float startAngle, float diff, Animator.AnimatorListener listener, boolean avoid) {
        // Set before the expanded check, so even ignored calls change the direction that flings
        // follow.
        this.direction = (diff > 0) ? RotatingDirection.UP : RotatingDirection.DOWN;
        if (expanded == false) {
            return;
        }
        // With avoid set, steps smaller than 0.28 degrees are dropped; expand passes false so its
        // zero diff still lays items out.
        if (Math.abs(diff) < 0.28f && avoid) {
            return;
        }
		boolean usingAnimator;
		if (listener != null) {
			usingAnimator = true;
		} else {
			usingAnimator = false;
		}
		// Mirrors the rotation when the anchor sits on the right half of the screen.
		if (!isAnchorOnLeft()) {
			diff = -1.0f * diff;
		}
		FrameLayout iconCircleContainer = getIconCircleContainer();
		FrameLayout titleCircleContainer = getTitleCircleConatiner();
		Resources resources = getResources();
		// Offset from the anchor center to the icon ring: an icon circle of 400 with an anchor of
		// 100 gives 150 pixels.
		int iconCenterFromCircleCenter = (resources.getDimensionPixelSize(R.dimen.floating_icon_circle_diameter) / 2)
				- (getAnchorView().getLayoutParams().width / 2);
		float titleCenterFromCircleCenter = (resources.getDimensionPixelSize(R.dimen.floating_title_circle_diameter) / 2)
				- (getAnchorView().getLayoutParams().width / 2);
		// The title ring's vertical radius is 90% of its horizontal one, which flattens the title
		// arc a little.
		float invisibleTitleCenterFromCircleCenter = titleCenterFromCircleCenter * 0.9f;
		AnimatorSet animatorSet;
		if (usingAnimator) {
			animatorSet = new AnimatorSet();
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.addListener(listener);
		} else {
			animatorSet = null;
		}

		Map<Integer, Float> iconPosArray = new HashMap<Integer, Float>();
		Set<Integer> hiddenViewsIndecies = new HashSet<Integer>();
		float divideAngle = 36.0f;
		// Despite its name, this is the total span of the arc at 36 degrees per item, for example
		// 12 items give 432; angles wrap within 0 to this span.
		float childCount = iconCircleContainer.getChildCount() * divideAngle;
		float rightBoundAngle = computeStartAngle(true);
		float leftBoundAngle = computeStartAngle(false);
		// Rounding away from zero makes even a tiny step move at least one degree: start 100 with
		// diff 0.4 gives 101, and diff -0.4 gives 99.
		float currentAngle = (float) (diff < 0 ? Math.floor(startAngle + diff) : Math.ceil(startAngle + diff));
		if (currentAngle > childCount) {
			currentAngle -= childCount;
		} else if (currentAngle < 0) {
			currentAngle += childCount;
		}
		// Saved as an int; the next rotateBy or restorePosition reads it back as startAngle.
		FloatingSettingsKeys.ROTATION_ANGLE.setValue(getContext(), (int) currentAngle);
		int iconCount = iconCircleContainer.getChildCount();
		int i;
		// Assign each item an angle on the circle, or mark it hidden when it falls outside the visible arc
		if (iconCount <= 10) {
			for (i = 0; i < iconCount; i++) {
				float angleOfOriginalIcon;
				// An angle outside the bounds is visible only in [0, leftBound) or above
				// rightBound, so exactly 0 through leftBound shows and an angle equal to a bound
				// is hidden. An angle between the bounds puts the item instead at startAngle minus
				// 36 times its distance from the end of the list; for example startAngle 250, 8
				// items and i = 0 give -38, which becomes 322.
				if (currentAngle <= leftBoundAngle || currentAngle >= rightBoundAngle) {
					if ((currentAngle >= 0 && currentAngle < leftBoundAngle)
							|| currentAngle > rightBoundAngle) {
						iconPosArray.put(i, currentAngle);
					} else {
						hiddenViewsIndecies.add(i);
					}
					currentAngle += divideAngle;
					if (currentAngle > childCount) {
						currentAngle -= childCount;
					}
				} else {
					angleOfOriginalIcon = (float) Math.floor(startAngle - (divideAngle * (iconCount - i)));
					// An angle of exactly plus or minus the full span counts as 0.
					if (Math.abs(angleOfOriginalIcon) == childCount) {
						angleOfOriginalIcon = 0.0f;
					}
					if (angleOfOriginalIcon < 0) {
						angleOfOriginalIcon += 360.0f;
					}
					iconPosArray.put(i, angleOfOriginalIcon);
					currentAngle += divideAngle;
					if (currentAngle > childCount) {
						currentAngle -= childCount;
					}
				}
			}
		} else {
			for (i = 0; i < iconCount; i++) {
				float angleOfOriginalIcon2;
				if (currentAngle > 360.0f) {
					// With more than ten items, an angle above 360 is shifted back by 36 degrees
					// for each extra item: with 12 items, 380 becomes 308, which shows only if it
					// is above rightBound.
					angleOfOriginalIcon2 = ((float) Math.floor(currentAngle)) - ((iconCount - 10) * 36.0f);
					if (angleOfOriginalIcon2 < 0) {
						angleOfOriginalIcon2 += 360.0f;
					}
					if (angleOfOriginalIcon2 > rightBoundAngle) {
						iconPosArray.put(i, angleOfOriginalIcon2);
					} else {
						hiddenViewsIndecies.add(i);
					}
					currentAngle += divideAngle;
					if (currentAngle > childCount) {
						currentAngle -= childCount;
					}
				} else {
					if (currentAngle >= 0 && currentAngle < leftBoundAngle) {
						iconPosArray.put(i, currentAngle);
					} else {
						hiddenViewsIndecies.add(i);
					}
					currentAngle += divideAngle;
					if (currentAngle > childCount) {
						currentAngle -= childCount;
					}
				}
			}
		}
		for (Integer index : iconPosArray.keySet()) {
			float endAngle;
			// With the anchor on the left, a slot at 0 becomes 270 degrees, giving (0, -r),
			// straight up, and a slot at 90 gives (r, 0). On the right, 270 minus the slot mirrors
			// this, so slot 90 gives (-r, 0).
			if (isAnchorOnLeft()) {
				startAngle = iconPosArray.get(index);
				endAngle = 90;
			} else {
				endAngle = iconPosArray.get(index);
				startAngle = 270;
			}
			float angle = startAngle - endAngle;
			if (angle < 0.0f) {
				angle += 360.0f;
			}
			angle = (float) Math.toRadians(angle);
			float iconXPosition = ((float) iconCenterFromCircleCenter) * ((float) Math.cos(angle));
			float iconYPosition = ((float) iconCenterFromCircleCenter) * ((float) Math.sin(angle));
			View view = iconCircleContainer.getChildAt(index);
			view.setVisibility(View.VISIBLE);
			if (usingAnimator) {
				// When animating, each item starts transparent and fades in as it slides to its
				// slot.
				view.setAlpha(0.0f);
				animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationX", new float[]{iconXPosition}));
				animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY", new float[]{iconYPosition}));
				animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f}));
			} else {
				view.setTranslationX(iconXPosition);
				view.setTranslationY(iconYPosition);
				view.setAlpha(1.0f);
			}
			float titleXPosition = titleCenterFromCircleCenter * ((float) Math.cos(angle));
			float titleYPosition = invisibleTitleCenterFromCircleCenter * ((float) Math.sin(angle));
			View titleView = titleCircleContainer.getChildAt(index);
			titleView.setVisibility(View.VISIBLE);
			if (usingAnimator) {
				titleView.setAlpha(0.0f);
				animatorSet.playTogether(ObjectAnimator.ofFloat(titleView, "translationX", new float[]{titleXPosition}));
				animatorSet.playTogether(ObjectAnimator.ofFloat(titleView, "translationY", new float[]{titleYPosition}));
				animatorSet.playTogether(ObjectAnimator.ofFloat(titleView, "alpha", new float[]{1.0f}));
			} else {
				titleView.setTranslationX(titleXPosition);
				titleView.setTranslationY(titleYPosition);
				titleView.setAlpha(1.0f);
			}
		}
		if (isAnchorOnLeft()) {
			startAngle = 90;
		} else {
			startAngle = 270;
		}
		// Hidden items become GONE and transparent at once, even in the animated case, and sit on
		// the horizontal axis.
		for (Integer index : hiddenViewsIndecies) {
			float hideIconSlotXPosition = ((float) iconCenterFromCircleCenter) * ((float) Math.cos(startAngle));
			View view = iconCircleContainer.getChildAt(index);
			view.setVisibility(View.GONE);
			view.setTranslationX(hideIconSlotXPosition);
			view.setTranslationY(0.0f);
			view.setAlpha(0.0f);
			float hideTitleSlotPosition = titleCenterFromCircleCenter * ((float) Math.cos(startAngle));
			View titleView = titleCircleContainer.getChildAt(index);
			titleView.setVisibility(View.GONE);
			titleView.setTranslationX(hideTitleSlotPosition);
			titleView.setTranslationY(0.0f);
			titleView.setAlpha(0.0f);
		}
		if (usingAnimator) {
			animatorSet.start();
		}
	}

    public void expand() {
        // expanded must be true before rotateItems, which otherwise returns without laying
        // anything out.
        setVisibility(VISIBLE);
        setAlpha(1.0f);
        this.expanded = true;
        // On animation end, icons disabled by collapse are enabled again and onExpanded fires;
        // onExpandStart fires earlier, right after the animation starts.
        rotateItems(FloatingSettingsKeys.ROTATION_ANGLE.getValue(getContext()), 0.0f, new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                for (int i = 0; i < getIconCircleContainer().getChildCount(); i++) {
                    getIconCircleContainer().getChildAt(i).setEnabled(true);
                }
                FloatingRotatingView.this.notifyExpanded();
            }
        }, false);
        for (RotatingListener listener : new ArrayList<RotatingListener>(this.listeners)) {
            listener.onExpandStart();
        }
    }

	public final void rotateBy(float diff, boolean useAnimtor) {
		// Drops jumps over 200 degrees, which come from the touch angle wrapping across zero.
		if (Math.abs(diff) > 200) {
			return;
		}
		rotateItems(FloatingSettingsKeys.ROTATION_ANGLE.getValue(getContext()), diff, null, useAnimtor);
	}

    public void moveAnchorTo(int x, int y) {
        Resources resources = getContext().getResources();
        int containerSize = resources.getDimensionPixelSize(R.dimen.floating_anchor_container_width);
        // Example for X: layout width 600, anchor 100 and container 160 with x = 500 give 500 -
        // 300 + 50 + 30 = 280.
        setX((float) ((x - getLayoutParams().width / 2) + (getAnchorView().getWidth() / 2) + ((containerSize - getAnchorView().getWidth()) / 2)));
        setY((float) ((y - getLayoutParams().height / 2) + (getAnchorView().getHeight() / 2) + ((containerSize - getAnchorView().getWidth()) / 2)));
    }

    public void setItems(FloatingItemAdapter itemAdapter, int visibleItemsCount) {
    	int itemCount = itemAdapter.getCount();
		FrameLayout titleCircleConatiner = getTitleCircleConatiner();
		FrameLayout iconCircleContainer = getIconCircleContainer();
		// Both containers are cleared and refilled in step so that icon i and title i stay paired
		// for rotateItems and collapse.
		titleCircleConatiner.removeAllViews();
		iconCircleContainer.removeAllViews();
		for (int i = 0; i < itemCount; i++) {
			AbsItem item = itemAdapter.getItem(i).getAbsItem();
			String title = null;
			if (item instanceof ShortcutItem) {
				title = ((ShortcutItem) item).getOriginalTitle();
			} else if (item instanceof Folder) {
				title = ((Folder) item).getTitle();
			} 
			TextView titleView = createTitleView(title);
			View iconView = itemAdapter.getView(i, null, this);
			iconView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (FloatingRotatingView.this.showingCoachMark) {
						return false;
					}
					// Needs setOnAddItemButtonClickListener to have been called before any long
					// press.
					FloatingRotatingView.this.addButtonListener.onAddItemClick(false);
					return true;
				}
			});
			iconCircleContainer.addView(iconView);
			titleCircleConatiner.addView(titleView);
		}
		// The local name hides the field; the click reads the field when it happens, so a listener
		// set later is still used.
		final OnClickListener addButtonListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FloatingRotatingView.this.addButtonListener.onAddItemClick(true);
			}
		};

		// One add button is added while fewer than 16 items lie beyond visibleItemsCount, then
		// more are added to reach 7 slots. Example: 3 items and 0 visible gives 4 after the first
		// button, then 3 more, so 7 children; 20 items gives no add button.
		if (itemCount - visibleItemsCount < 16) {
			View addButton = createAddButton();
			addButton.setOnClickListener(addButtonListener);
			iconCircleContainer.addView(addButton);
			titleCircleConatiner.addView(createTitleView(getContext().getString(R.string.floating_add_button)));
			itemCount++;
		}
		if (itemCount - visibleItemsCount < 7) {
			for (int i = 0; i < 7 - (itemCount - visibleItemsCount); i++) {
				View addButton = createAddButton();
				addButton.setOnClickListener(addButtonListener);
				iconCircleContainer.addView(addButton);
				titleCircleConatiner.addView(createTitleView(getContext().getString(R.string.floating_add_button)));
			}
		}
	}


	public final TextView createTitleView(String title) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with the title container as parent only for its layout params and not attached;
		// setItems adds it.
		TextView textView = (TextView) inflater.inflate(R.layout.rotating_title_view, getTitleCircleConatiner(), false);
		textView.setText(title);
		return textView;
	}


	public final View createAddButton() {
		int diameter = getContext().getResources().getDimensionPixelSize(R.dimen.floating_sub_menu_diameter);
		// Fixed at the sub-menu diameter and centered; the "ADD" tag marks it. setItems replaces
		// this click listener with one that makes the same onAddItemClick(true) call.
		ImageView imageView = new RotatingChildView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.floating_addapps_btn));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(diameter, diameter);
		imageView.setLayoutParams(lp);
		lp.gravity = Gravity.CENTER;
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addButtonListener.onAddItemClick(true);
			}
		});
		imageView.setTag("ADD");
		return imageView;

	}

    /**
     * onExpandStart fires right after expanding starts and onExpanded when its animation ends.
     * onCollapsed fires when collapsing ends, and onCollapseStart fires after the collapse
     * animation starts, or just after onCollapsed when there is no animation.
     */
    public static interface RotatingListener {
        void onCollapseStart();

        void onCollapsed();

        void onExpandStart();

        void onExpanded();
    }
}
