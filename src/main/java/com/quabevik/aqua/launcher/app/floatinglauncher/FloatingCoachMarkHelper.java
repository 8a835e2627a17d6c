/*
 * Shows a one-time coach mark over the floating launcher that points at the "ADD" action icon.
 * showCoachMark only registers a listener on the rotating view. Once that view finishes expanding,
 * the listener fades in a dimmed background, inflates the overlay, places its balloon beside the
 * add icon and fades every title except the add icon's. The overlay swallows touches outside the
 * add icon. hideCoachMark, called directly or from the confirm button, unregisters the listener,
 * removes the overlay, restores the titles and background, and clears the stored references so the
 * helper can show again.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.analytics.UserEventTrackingHelper;

public class FloatingCoachMarkHelper {
    private View coachMarkView;
    private View decorationGroup;
    private Context context;
    private FloatingFullView floatingFullView;

    /**
     * Only onExpanded acts, and it may fire on each expansion while registered, so it first
     * removes any overlay left from an earlier expansion.
     */
    private final FloatingRotatingView.RotatingListener stateFirstChangeListener = new FloatingRotatingView.RotatingListener() {
        @Override
        public void onExpandStart() {
        }

        @Override
        public void onExpanded() {
            if (coachMarkView != null) {
                cancelAnimations();
                floatingFullView.removeView(coachMarkView);
                coachMarkView = null;
            }

            Drawable bgDrawable = floatingFullView.getBackground();
            // The background transition is built only once; later expansions reuse it, and a
            // non-transition background gets no fade.
            if (bgDrawable == null) {
                bgDrawable = new TransitionDrawable(new Drawable[] {
                        new ColorDrawable(Color.TRANSPARENT),
                        new ColorDrawable(context.getResources().getColor(R.color.bg_simple_floating_coach_mark_background))
                });
                floatingFullView.setBackgroundDrawable(bgDrawable);
            }

            if (bgDrawable instanceof TransitionDrawable) {
                ((TransitionDrawable) bgDrawable).startTransition(300);
            }

            // inflate must run first because it sets coachMarkView and decorationGroup, which
            // every following step uses.
            inflate(context, floatingFullView);
            moveGuideBalloon(floatingFullView);
            // Fades all titles to 0 except the add icon's, keeping that label readable under the
            // overlay.
            startTitleAlphaAnimation(floatingFullView, 0);
            coachMarkView.setVisibility(View.VISIBLE);
            coachMarkView.setAlpha(0.f);
            cancelAnimations();
            // Overlay and balloon fade in after 300 ms, matching the 300 ms background transition
            // started above.
            coachMarkView.animate().alpha(1.f).setStartDelay(300).start();

            decorationGroup.setAlpha(0.f);
            decorationGroup.animate().alpha(1.f).setStartDelay(300).start();
        }

        @Override
        public void onCollapseStart() {
        }

        @Override
        public void onCollapsed() {
        }
    };

    /**
     * True from showCoachMark until hideCoachMark; it prevents registering the listener twice or
     * pushing the tracking event twice.
     */
    private boolean shown = false;

    public void showCoachMark(Context context, FloatingFullView floatingFullView) {
        if (shown)
            return;
        UserEventTrackingHelper.pushGeneralEvent(context, "show_floating_coachmark", null);

        this.context = context;
        this.floatingFullView = floatingFullView;

        FloatingRotatingView rotatingView = floatingFullView.getRotatingView();
        rotatingView.addListener(stateFirstChangeListener);
        rotatingView.setIsShowingCoachMark(true);

        shown = true;
    }

    private void startTitleAlphaAnimation(FloatingFullView floatingFullView, float to) {
        ViewGroup iconCircleContainer = floatingFullView.getRotatingView().getIconCircleContainer();
        // With no add icon, exceptTitleView stays null and every title is animated.
        View addShortCutView = findActionItemView(iconCircleContainer, "ADD");
        View exceptTitleView = null;
        if (addShortCutView != null) {
            exceptTitleView = findTitleView(floatingFullView.getRotatingView().getTitleCircleConatiner(), addShortCutView);
        }

        ViewGroup vg = floatingFullView.getRotatingView().getTitleCircleConatiner();
        for (int i = 0; i < vg.getChildCount(); i++) {
            // The cast assumes every child of the title container is a TextView.
            TextView tv = (TextView) vg.getChildAt(i);
            if (tv != exceptTitleView) {
                // Animating from the current alpha lets an interrupted fade continue without a
                // jump.
                ObjectAnimator animator = ObjectAnimator.ofFloat(tv, View.ALPHA, tv.getAlpha(), to);
                animator.start();
            }
        }
    }

    public boolean hideCoachMark() {
        // Returns false when nothing is shown, so callers can tell whether the call did anything.
        if (!shown)
            return false;

        FloatingRotatingView rotatingView = floatingFullView.getRotatingView();
        rotatingView.removeListener(stateFirstChangeListener);
        rotatingView.setIsShowingCoachMark(false);

        // coachMarkView is still null if hiding happens before the view expanded; then only the
        // listener removal and reset run.
        if (coachMarkView != null) {
            cancelAnimations();
            coachMarkView.setVisibility(View.GONE);
            ((ViewGroup) coachMarkView.getParent()).removeView(coachMarkView);

            startTitleAlphaAnimation(floatingFullView, 1);

            Drawable bgDrawable = floatingFullView.getBackground();
            if (bgDrawable instanceof TransitionDrawable) {
                ((TransitionDrawable) bgDrawable).reverseTransition(300);
            }
        }

        // With floatingFullView cleared, the overlay's touch listener stops consuming touches.
        context = null;
        floatingFullView = null;
        coachMarkView = null;
        shown = false;
        return true;
    }

    private void inflate(final Context context, ViewGroup parent) {
        // The parent is passed only for layout params; the view is added at the end, after its
        // listeners are set.
        coachMarkView = LayoutInflater.from(context).inflate(R.layout.floating_first_coach_mark, parent, false);
        coachMarkView.setVisibility(View.GONE);
        coachMarkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsumed = false;
                // Returning false here lets touches through once the helper has been hidden.
                if (floatingFullView != null) {
                    ViewGroup iconCircleContainer = floatingFullView.getRotatingView().getIconCircleContainer();
                    View addShortCutView = findActionItemView(iconCircleContainer, "ADD");
                    if (addShortCutView == null) {
                        // Without an add icon, every touch is swallowed.
                        return true;
                    }
                    int[] posOnDecorView = new int[2];
                    // Touch coordinates are relative to the overlay, so the icon position is
                    // converted into overlay coordinates: an icon at (400, 900) that is 120 px
                    // wide accepts x from 400 to 520.
                    ViewUtils.convertCoordinates(addShortCutView, coachMarkView, posOnDecorView);
                    Rect touchRect = new Rect(
                            posOnDecorView[0], posOnDecorView[1],
                            posOnDecorView[0] + addShortCutView.getWidth(), posOnDecorView[1] + addShortCutView.getHeight());
                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();

                    // Swallow touches everywhere except on the add-shortcut icon
                    if (!touchRect.contains(touchX, touchY)) {
                        isConsumed = true;
                    }
                }

                return isConsumed;
            }
        });
        decorationGroup = coachMarkView.findViewById(R.id.coach_group_addshortcut);
        coachMarkView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCoachMark();
            }
        });

        parent.addView(coachMarkView);
    }

    private void moveGuideBalloon(FloatingFullView floatingFullView) {
        ViewGroup iconCircleContainer = floatingFullView.getRotatingView().getIconCircleContainer();
        final View addShortCutView = findActionItemView(iconCircleContainer, "ADD");
        if (addShortCutView == null) {
            coachMarkView.setVisibility(View.VISIBLE);
            return;
        }
        // The balloon position depends on layout, so it is computed on the next global layout, and
        // the listener removes itself to run only once.
        decorationGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] posOnDecorView = new int[2];
                ViewUtils.convertCoordinates(addShortCutView, coachMarkView, posOnDecorView);
                int x = posOnDecorView[0];
                int y = posOnDecorView[1];
                // Moves the balloon's bottom-right corner to the icon's top-left, then down a
                // third of the icon height: an icon at (300, 800) with height 90 and a group right
                // 250, bottom 700 gives translation 50 and 130. X is clamped at 0; Y may go
                // negative.
                int distanceX = x - decorationGroup.getRight();
                int distanceY = y - decorationGroup.getBottom();
                distanceY += addShortCutView.getHeight() / 3;

                decorationGroup.setTranslationX(Math.max(0, distanceX));
                decorationGroup.setTranslationY(distanceY);

                decorationGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        coachMarkView.setVisibility(View.VISIBLE);
    }

    /**
     * Matches either the intent action of a tagged ShortcutItem or a raw string tag; the first
     * matching child wins, and the result is null when none matches.
     */
    private View findActionItemView(ViewGroup vg, String action) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child == null)
                continue;
            Object tag = child.getTag();
            if (tag instanceof FloatingChildItem) {
                AbsItem absItem = ((FloatingChildItem) tag).getAbsItem();
                if (absItem instanceof ShortcutItem) {
                    ShortcutItem shortcutItem = (ShortcutItem) absItem;
                    if (shortcutItem.getIntent() != null && TextUtils.equals(action, shortcutItem.getIntent().getAction()))
                        return child;
                }
            } else if (tag instanceof String) {
                if (action.equals(tag))
                    return child;
            }
        }
        return null;
    }

    private View findTitleView(ViewGroup vg, View iconView) {
        String title = null;
        Object iconViewTag = iconView.getTag();
        if (iconViewTag instanceof FloatingChildItem) {
            FloatingChildItem floatingChildItem = (FloatingChildItem) iconView.getTag();
            // The cast assumes a FloatingChildItem tag here holds a ShortcutItem, which holds for
            // views returned by findActionItemView.
            ShortcutItem shortcutItem = (ShortcutItem) floatingChildItem.getAbsItem();
            title = shortcutItem.getTitle();
        } else if (iconViewTag instanceof String) {
            title = (String) iconViewTag;
        }

        if (title != null) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                TextView v = (TextView) vg.getChildAt(i);
                // Returns the first title whose text equals the icon's title.
                if (TextUtils.equals(title, v.getText())) {
                    return v;
                }
            }
        }
        return null;
    }

    private void cancelAnimations() {
        // Resetting the start delay before cancelling stops later animate() calls from inheriting
        // the 300 ms delay. Both fields must already be set by inflate.
        coachMarkView.animate()
                .setListener(null)
                .setStartDelay(0)
                .cancel();
        decorationGroup.animate()
                .setStartDelay(0)
                .cancel();
    }

    public boolean isShowingCoachMark() {
        return shown;
    }
}
