/*
 * Drives a floating launcher overlay: a small draggable anchor icon that expands into a full
 * rotating panel of apps and shortcuts. init() builds both views and the anchor's touch handling.
 * setFloatingLauncherApps() then drains queued package changes, binds the apps and starts an async
 * theme load whose result sets the anchor's state icons and the theme extras on the ring. Badge
 * updates and memory checks feed an alert state that swaps the anchor icon and shows a badge view,
 * and is cleared on tap, collapse or a falling badge count. Subclasses supply position, dragging,
 * side detection and configuration handling through abstract hooks, while stop() and resume()
 * release state or apply Bundle flags.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevik.aqua.launcher.analytics.AppLaunchAnalyticsHelper;
import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherUsagePrefs;
import com.quabevik.aqua.launcher.app.apng.ApngDrawable;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPrefs;
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.app.controller.MemOptimizerController;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingThemeItem;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.RotatingChildView;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbsFloatingViewController implements InfoBadgeViewModelController.BadgeListener, FloatingViewController {

    protected static final int SEARCH_BUTTON_MOVEMENT_REGION_FRACTION = 24;
    /**
     * Pixel distance the anchor may slide past the left or right screen edge; getMinXValue and
     * getMaxXValue widen the allowed x range by this amount on both sides.
     */
    protected final int HIDDEN_AREA;

    protected FloatingFullView floatingFullView;
    protected FrameLayout anchorView;
    protected MirrorImageView imageView;
    protected View alertView;
    protected Context context;

    private FloatingThemeItem currentFloatingThemeItem;
    /**
     * Added to the raw touch position on every drag step once movement has started, so the icon
     * tracks the finger with a fixed shift.
     */
    private int touchOffsetX;
    private int touchOffsetY;

    private MemOptimizerController memController;

    /**
     * Last drawable applied by setStateIcon, on either the collapsed anchor image or the expanded
     * panel's anchor; it is stopped before the next icon replaces it.
     */
    private Drawable beforeDrawable;
    private FloatingItemLoader floatingItemLoader;

    /**
     * Package events that arrive before both the floating apps and all apps are available wait
     * here; sets collapse repeated events for the same package into one.
     */
    private Set<String> pendingAddPackageNames = new HashSet<String>();
    private Set<String> pendingUpdatePackageNames = new HashSet<String>();
    private Set<String> pendingRemovePackageNames = new HashSet<String>();

    private final FloatingLauncherController.QuickAccessLauncher quickAccessLancher;

    /**
     * False while an alert is pending; the drop handlers then show the ALERT icon instead of the
     * STANDARD one.
     */
    private boolean isResolveAlert = true;

    /**
     * Set when an alert is raised before a theme has loaded, so applyCurrentTheme can replay it
     * once state icons exist.
     */
    private boolean reserveAlert;
    /**
     * Last badge count seen per component short string; processAlert compares new counts against
     * it to tell rises from falls.
     */
    private Map<String, Integer> badgeCountMap = new HashMap<String, Integer>();

    public AbsFloatingViewController(Context context, FloatingLauncherController.QuickAccessLauncher quickAccessLancher) {
        this.context = context;
        this.HIDDEN_AREA = context.getResources().getDimensionPixelOffset(R.dimen.floating_hidden_area);
        this.quickAccessLancher = quickAccessLancher;
        this.touchOffsetX = context.getResources().getDimensionPixelSize(R.dimen.floating_guide_touch_offset_x);
        this.touchOffsetY = context.getResources().getDimensionPixelSize(R.dimen.floating_guide_touch_offset_y);

        // Registering here lets the shared controller route calls to this instance right away, but
        // the views do not exist until init() runs setupViews().
        LauncherApplication.getInstance().getFloatingLauncherController().setFloatingViewController(this);
    }

    /**
     * The analyzer reports a level through its callback; a new controller is created on each call
     * and kept only in the field.
     */
    private void checkMemory(final boolean alert) {
        memController = LauncherApplication.getInstance().getControllerLoader().createMemOptimizerController(context);
        memController.operateMemAnalyzer(new MemOptimizerController.OperatorCallback() {
            @Override
            public void onSuccess(int level) {
                if (floatingFullView != null) {
                    // Only a level above 3 raises an alert, and only when the caller asked for
                    // one, as resume does via check_memory_alert; a tap calls this with false to
                    // refresh icons alone.
                    if (level > 3 && alert) {
                        processAlert(null, alert);
                    }
                    ViewGroup iconCircleContainer = floatingFullView.getRotatingView().getIconCircleContainer();
                    ViewGroup titleContainer = floatingFullView.getRotatingView().getTitleCircleConatiner();
                    // Icon and title containers are paired by child index, so both must hold
                    // children in the same order for each title to match its icon.
                    for (int i = 0; i < iconCircleContainer.getChildCount(); i++) {
                        FloatingItemUtils.setMemoryIconDrawable(context, (RotatingChildView) iconCircleContainer.getChildAt(i), (TextView) titleContainer.getChildAt(i), level);
                    }
                }
            }
            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void addFloatingApps(ComponentName componentName) {
        FloatingLauncherApps floatingLauncherApps = getFloatingLauncherApps();
        if (floatingLauncherApps != null) {
            // Once the panel already holds 16 children a toast is shown and nothing is added or
            // saved.
            if (floatingLauncherApps.getChildCount() == 16) {
                Toast.makeText(context, R.string.toast_floating_apps_too_much, Toast.LENGTH_SHORT).show();
            } else {
                ShortcutItem shortcutItem = new ShortcutItem();
                // The new item is added to the in-memory apps, saved through the item DAO,
                // registered for badges and then drawn, in that order.
                shortcutItem.setApplicationData(LauncherApplication.getInstance().getApplicationDataCache().get(componentName, 1));
                floatingLauncherApps.addChild(shortcutItem);
                LauncherApplication.getInstance().getItemDao().save(shortcutItem);

                getInfoBadgeController().addItem(InfoBadgeViewModelController.ContainerType.FloatingApps, shortcutItem);
                floatingFullView.refresh(floatingLauncherApps);
            }
        }
    }

    private FloatingLauncherApps getFloatingLauncherApps() {
        // Null before setupViews and after stop, which callers use as the signal that apps cannot
        // be changed yet.
        return  (floatingFullView != null) ? floatingFullView.getFloatingApps() : null;
    }

    @Override
    public void onPressedBackKey() {
        if (floatingFullView != null) {
            floatingFullView.onBackPressed();
        }
    }

    @Override
    public void onPressedHomeKey() {
        if (floatingFullView != null) {
            floatingFullView.collapse();
        }
    }

    /**
     * Returns true when a badge change was recognised for an application shortcut, false
     * otherwise; with force set it raises the alert and returns false. Example with a stored count
     * of 2: a new count of 5 alerts and returns true, 1 resolves and returns true, 2 returns
     * false. A first-seen count of 3 alerts, a first-seen 0 does not, and both return true.
     */
    private boolean processAlert(BadgeItem badgeItem, boolean force) {
        // With floating alerts turned off in preferences nothing is stored or raised.
        if (!FloatingPrefs.SHOW_FLOATING_ALERTS.getValue(context)) {
            return false;
        }

        if (force) {
            alertAnchorView();
        } else {
            if (badgeItem instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) badgeItem;
                if (shortcutItem.isApplication() && shortcutItem.getApplicationData().getComponentName() != null) {
                    String cn = shortcutItem.getApplicationData().getComponentName().toShortString();
                    Integer count = badgeCountMap.get(cn);
                    // The new count is stored before comparing, so the next update is measured
                    // against this one.
                    badgeCountMap.put(cn, badgeItem.getBadgeCount());
                    if (count == null) {
                        if (Integer.valueOf(badgeItem.getBadgeCount()).intValue() > 0) {
                            alertAnchorView();
                        }
                    } else {
                        if (badgeItem.getBadgeCount() > count) {
                            alertAnchorView();
                        } else {
                            if (badgeItem.getBadgeCount() < count) {
                                resolveAlert();
                                return true;
                            }
                            return false;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    /**
     * Marks the alert pending first, so even when icons cannot be drawn yet the drop handlers will
     * show it later.
     */
    private void alertAnchorView() {
        isResolveAlert = false;
        if (currentFloatingThemeItem == null) {
            reserveAlert = true;
        } else {
            onAlert();
        }
    }

    // Theme related ..
    private FloatingDrawableModel getStateIcon(String state) {
        return getStateIcon(state, false);
    }
    /**
     * Returns null while no theme is loaded; setStateIcon then leaves the current image untouched.
     */
    private FloatingDrawableModel getStateIcon(String state, boolean left) {
        return currentFloatingThemeItem == null ? null : currentFloatingThemeItem.getStateDrawable(context, state, left);
    }

    /**
     * Unlike loadCurrentTheme this reads the theme on the calling thread.
     */
    private void changeTheme() {
        // when the current theme changed
        applyCurrentTheme(LauncherApplication.getInstance().getFloatingLauncherController().getCurrentFloatingThemeItem(context));
    }

    @Override
    public void setFloatingLauncherApps(FloatingLauncherApps floatingLauncherApps) {
        // Queued adds, updates and removals are replayed in that order before the new apps reach
        // the full view, and each set is cleared after use.
        if (pendingAddPackageNames.size() > 0) {
            for (String packageName : pendingAddPackageNames) {
                handleAdd(packageName);
            }
            pendingAddPackageNames.clear();
        }

        if (pendingUpdatePackageNames.size() > 0) {
            for (String packageName : pendingUpdatePackageNames) {
                handleUpdate(packageName);
            }
            pendingUpdatePackageNames.clear();
        }

        if (pendingRemovePackageNames.size() > 0) {
            for (String packageName : pendingRemovePackageNames) {
                handleRemovePackage(packageName);
            }
            pendingRemovePackageNames.clear();
        }

        if (floatingFullView != null) {
            floatingFullView.setFloatingLauncherApps(floatingLauncherApps);
            LauncherApplication.getInstance().getFloatingLauncherController().setFloatingApps(floatingLauncherApps);
        }

        // The theme load starts on every call, so each new apps object is rebound together with
        // the theme extras.
        loadCurrentTheme();
    }

    /**
     * Only the first badge with a positive count is handled; the loop stops after it even if later
     * items also carry counts.
     */
    @Override
    public void onBadgesUpdated(List<BadgeItem> badgeItems) {
        if (!FloatingPrefs.SHOW_FLOATING_ALERTS.getValue(context)) return;
        if (floatingFullView == null) return;

        // Maps each ring child's model item to its view so a badge's icon can be found and redrawn
        // without scanning the ring again.
        Map<AbsItem, View> rotatingChildren = new HashMap<AbsItem, View>();
        ViewGroup rotatingView = floatingFullView.getRotatingView().getIconCircleContainer();
        for (int i = 0; i < rotatingView.getChildCount(); i++) {
            View childView = rotatingView.getChildAt(i);
            Object tag = childView.getTag();
            if (tag instanceof FloatingChildItem) {
                AbsItem childItem = ((FloatingChildItem) tag).getAbsItem();
                if (childItem != null) {
                    rotatingChildren.put(childItem, childView);
                }
            }
        }

        for(int i = 0; i<badgeItems.size(); i++) {
            BadgeItem badgeItem = badgeItems.get(i);
            if (floatingFullView == null) { break ;}
            if (badgeItem.getBadgeCount() > 0) {
                // The badge item itself is the lookup key, so a match depends on it comparing
                // equal to the model item stored in the child's tag.
                View view = rotatingChildren.get(badgeItem);
                if (view != null) {
                    view.invalidate();
                }
                processAlert(badgeItem, false);
                break;
            }
        }
    }

    @Override
    public void onAddItem(String packageName) {
        if (getFloatingLauncherApps() == null || getAllApps() == null) {
            pendingAddPackageNames.add(packageName);
        } else {
            handleAdd(packageName);
        }
    }

    protected abstract void handleAdd(String packageName);

    @Override
    public void onUpdateItem(String packageName) {
        if (getFloatingLauncherApps() == null || getAllApps() == null) {
            pendingUpdatePackageNames.add(packageName);
        } else {
            handleUpdate(packageName);
        }
    }

    protected abstract void handleUpdate(String packageName);

    @Override
    public void onRemoveItem(String packageName) {
        if (getFloatingLauncherApps() == null || getAllApps() == null) {
            pendingRemovePackageNames.add(packageName);
        } else {
            handleRemovePackage(packageName);
        }
    }

    protected abstract void handleRemovePackage(String packageName);

    @Override
    public void requestExpand() {
        if (floatingFullView != null) {
            floatingFullView.setRotatingOffset(getCurrentX(), getCurrentY());
            floatingFullView.show();
            anchorView.setVisibility(View.GONE);
        }
    }

    protected abstract int getCurrentX();
    protected abstract int getCurrentY();

    // State icon when the user touches the anchor..
    private void onPress() {
        // Touch and alert icons take the side into account for mirroring; the moving icon in
        // onMoveStart asks for the non-left variant.
        setStateIcon(imageView, getStateIcon("TOUCH", isOnLeft()));
        startAnimationIfNeeded(imageView);
    }

    /**
     * Shows the badge view, swaps in the ALERT icon and moves the badge to the corner that matches
     * the current side.
     */
    private void onAlert() {
        alertView.setVisibility(View.VISIBLE);
        setStateIcon(imageView, getStateIcon("ALERT", isOnLeft()));
        startAnimationIfNeeded(imageView);
        updateAlertGravity(isOnLeft());
    }

    /**
     * Stopping before starting restarts an animated drawable from its first frame; failures are
     * reported instead of thrown.
     */
    private void startAnimationIfNeeded(MirrorImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            try {
                Animatable animationDrawable = (Animatable) drawable;
                animationDrawable.stop();
                animationDrawable.start();
            } catch (Exception e) {
                LauncherApplication.getInstance().sendErrorReport(e);
            }
        }
    }

    private void onMoveStart() {
        // The badge is hidden while the icon is dragged; a drop restores it through onAlert if the
        // alert is still pending.
        alertView.setVisibility(View.INVISIBLE);
        setStateIcon(imageView, getStateIcon("MOVING"));
        startAnimationIfNeeded(imageView);
    }

    protected abstract void onDraggingFloatingicon(float deltaX, float deltaY);

    protected abstract void onDragEndFloatingIcon();

    /**
     * Called after a drop on the left edge and from resolveAlert; a pending alert wins over the
     * STANDARD icon.
     */
    protected void onDropToLeft() {
        if (!isResolveAlert) {
            onAlert();
        } else {
            setStateIcon(imageView, getStateIcon("STANDARD", true));
        }
        startAnimationIfNeeded(imageView);
    }

    /**
     * On the left side the badge sits at the top-right corner and otherwise at the top-left.
     */
    private void updateAlertGravity(boolean isOnLeft) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) alertView.getLayoutParams();
        if (isOnLeft) {
            lp.gravity = Gravity.TOP|Gravity.RIGHT;
        }else {
            lp.gravity = Gravity.TOP|Gravity.LEFT;
        }
        alertView.setLayoutParams(lp);
        alertView.invalidate();
    }

    protected void onDropToRight() {
        if (!isResolveAlert) {
            onAlert();
        } else {
            setStateIcon(imageView, getStateIcon("STANDARD", false));
        }
        startAnimationIfNeeded(imageView);
    }

    private int dragTouchSlop;
    private float downX;
    private float downY;
    private boolean startMove;

    /**
     * Receives the full view's expand and collapse events and keeps the collapsed anchor, the
     * panel's alpha and the alert in step with them.
     */
    private FloatingRotatingView.RotatingListener floatingStateListener = new FloatingRotatingView.RotatingListener() {
        @Override
        public void onExpandStart() {
            AbsFloatingViewController.this.onExpand();
            final ObjectAnimator animator = ObjectAnimator.ofFloat(floatingFullView, "alpha", 0.0f, 1.0f);
            animator.start();
            // The expanded panel has its own anchor image, which gets the EXTEND icon while the
            // ring fades in from alpha 0 to 1.
            setStateIcon(floatingFullView.getRotatingView().getAnchorView(), getStateIcon("EXTEND", isOnLeft()));
        }

        @Override
        public void onCollapseStart() {
            AbsFloatingViewController.this.onShrink();
            // The collapsed anchor is shown only after this fade-out ends, so the two views are
            // not visible together during the animation.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(floatingFullView, "alpha", 1.0f, 0.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener removes itself so the same animator cannot repeat this end
                    // handling.
                    animator.removeListener(this);
                    floatingFullView.setVisibility(View.GONE);
                    floatingFullView.setCurrentState(FloatingFullView.STATE.SHRINK);
                    anchorView.setAlpha(0.0f);
                    anchorView.setVisibility(View.VISIBLE);
                    anchorView.animate().alpha(1.0f);
                }
            });
            animator.start();
            // Collapsing always clears a pending alert, which also resets the anchor to its
            // STANDARD icon for the current side.
            resolveAlert();
        }

        @Override
        public void onExpanded() {
            startAnimationIfNeeded(floatingFullView.getRotatingView().getAnchorView());
            // Each expansion may post usage events, but sendUsageFloatingLauncherEvent throttles
            // them to one per day each.
            sendUsageFloatingLauncherEvent();
            postAppLaunchAverageEvent();
        }

        @Override
        public void onCollapsed() {
            startAnimationIfNeeded(imageView);
        }

    };

    protected abstract void onExpand();
    protected abstract void onShrink();

    /**
     * The previous drawable is stopped, and an APNG one also has its cache cleared, before a new
     * icon replaces it. A null model keeps the old image, which is then left stopped.
     */
    private void setStateIcon(MirrorImageView imageView, FloatingDrawableModel floatingDrawableModel) {
        if (beforeDrawable != null) {
            if (beforeDrawable instanceof Animatable) {
                ((Animatable) beforeDrawable).stop();
                if (beforeDrawable instanceof ApngDrawable) {
                    ApngDrawable apngDrawable = (ApngDrawable) beforeDrawable;
                    apngDrawable.clearCache();
                }
            }
        }

        if (floatingDrawableModel != null) {
            Drawable drawable = floatingDrawableModel.getDrawable();
            // Mirroring applies only on the left side and only when the theme model asks for it;
            // on the right the image is never mirrored.
            if (isOnLeft()) {
                imageView.setMirror(floatingDrawableModel.isMirror());
            } else {
                imageView.setMirror(false);
            }

            imageView.setImageDrawable(drawable);
            imageView.invalidate();
            beforeDrawable = drawable;
        }
    }

    /**
     * Builds the views and must run before any method that touches the anchor, image, alert or
     * full view. Both views start hidden until show() or requestExpand() reveals them.
     */
    protected void setupViews() {
        floatingFullView = new FloatingFullView(context);
        anchorView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.floating_anchor_view, null, false);
        imageView = (MirrorImageView) anchorView.findViewById(R.id.image_view);
        alertView = anchorView.findViewById(R.id.alert);
        floatingFullView.setAnchorView(anchorView);
        floatingFullView.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);

        // The platform touch slop sets how far a finger must travel before a press counts as a
        // drag.
        dragTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        floatingFullView.setFloatingStateListener(floatingStateListener);

        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Any press first switches the anchor to its TOUCH icon, before it is known
                // whether this is a tap or a drag.
                onPress();
                return super.onDown(e);
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap clears the alert, expands the ring and refreshes memory
                // icons without raising a memory alert.
                resolveAlert();
                requestExpand();
                checkMemory(false);
                return true;
            }
        });

        anchorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getRawX();
                float y = event.getRawY();

                int action = event.getActionMasked();

                if (action == MotionEvent.ACTION_DOWN) {
                    // The start position is recorded only when the detector reports the down event
                    // unhandled.
                    if (!gestureDetector.onTouchEvent(event)) {
                        downX = x;
                        downY = y;
                    }

                } else if (action == MotionEvent.ACTION_MOVE) {
                    // A move counts as a drag once either axis differs from the last recorded
                    // position by more than the slop.
                    if (!gestureDetector.onTouchEvent(event) &&
                            (Math.abs(downX - x) > dragTouchSlop || Math.abs(downY - y) > dragTouchSlop)) {
                        // Until the floating launcher coach mark has been passed, dragging expands
                        // the panel instead of moving the icon; while the coach mark is shown
                        // nothing moves.
                        if (!CoachMarkPrefs.COACHMARK_FLOATING_LAUNCHER_PASSED.getValue(context)) {
                            requestExpand();

                        } else if (!floatingFullView.isCoachMarkShown()) {
                            if (!startMove) {
                                startMove = true;
                                onMoveStart();
                            }

                            // Example with slop 8 and offset 20: a move from 100 to 112 becomes
                            // 132, gives a delta of 32 and leaves 132 as the next reference.
                            x += touchOffsetX;
                            y += touchOffsetY;

                            float deltaX = x - downX;
                            float deltaY = y - downY;
                            // The reference point moves with each step, so the subclass receives
                            // incremental deltas rather than totals from the first touch.
                            downX = x;
                            downY = y;

                            onDraggingFloatingicon(deltaX, deltaY);
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Resets the drag flag so the next drag shows the MOVING icon again; the
                    // subclass finishes the drop when the detector does not handle the event.
                    startMove = false;
                    if (!gestureDetector.onTouchEvent(event))
                        onDragEndFloatingIcon();
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });

    }

    @Override
    public FloatingRotatingView getRotatingView() {
        return floatingFullView.getRotatingView();
    }

    @Override
    public FloatingFullView getFullView() {
        return floatingFullView;
    }

    protected abstract boolean isOnLeft();

    @Override
    public AllAppsManager getAllAppsManager() {
        return quickAccessLancher.getAllAppsManager();
    }

    @Override
    public AllApps getAllApps() {
        return quickAccessLancher.getAllApps();
    }

    private void completeEditMode(String key) {
        // Expands again after editing, passing true only when the key is exactly "ok".
        floatingFullView.expand("ok".equals(key));
        // The edit screen left its own icons, without listeners, on the ring: the panel binds the apps it saved.
        floatingFullView.refresh(LauncherApplication.getInstance().getFloatingLauncherController().getFloatingApps());
    }

    @Override
    public InfoBadgeViewModelController getInfoBadgeController() {
        return quickAccessLancher.getInfoBadgeViewModelController();
    }

    /**
     * Load Current Theme
     */
    private void loadCurrentTheme() {
        // The theme item is read on the general executor; the result is applied on the main thread
        // in onPostExecute, and the task reference is kept so stop() can cancel it.
        floatingItemLoader = new FloatingItemLoader(new Callback() {
            @Override
            public void onComplete(FloatingThemeItem floatingThemeItem) {
                AbsFloatingViewController.this.applyCurrentTheme(floatingThemeItem);
            }
        });
        floatingItemLoader.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }

    /**
     * Refreshes the anchor icon, then binds the apps with the theme's folder first and its
     * shortcuts after it, and finally replays any alert reserved while no theme was loaded.
     */
    private void applyCurrentTheme(FloatingThemeItem floatingThemeItem) {
        currentFloatingThemeItem = floatingThemeItem;
        refreshIcons();
        currentFloatingThemeItem.getCpiFolder();

        Folder folder = currentFloatingThemeItem.getCpiFolder();

        List<AbsItem> themeExtras= new ArrayList<AbsItem>();

        if (folder != null) {
            themeExtras.add(folder);
        }

        List<ShortcutItem> shortcutItemList = currentFloatingThemeItem.getShortcutItems();
        if (shortcutItemList != null) {
            for (ShortcutItem item : shortcutItemList) {
                themeExtras.add(item);
            }
        }

        FloatingLauncherApps floatingLauncherApps = getFloatingLauncherApps();
        // Without floating apps the extras are not bound; a later setFloatingLauncherApps starts a
        // new load that binds them.
        if (floatingLauncherApps != null) {
            floatingFullView.bind(getFloatingLauncherApps(), themeExtras);
        }
        if (reserveAlert) {
            reserveAlert = false;
            onAlert();
        }
    }

    private void refreshIcons() {
        // Uses the STANDARD icon for the current side, so an alert icon shown before this call is
        // replaced.
        FloatingDrawableModel model = getStateIcon("STANDARD", isOnLeft());
        setStateIcon(imageView, model);
        startAnimationIfNeeded(imageView);
    }

    /**
     * Hides both views without clearing the alert or theme; show() can reveal the anchor again.
     */
    public void hide() {
        floatingFullView.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // Reveals only the collapsed anchor, and only when the panel is not being edited and
        // neither view is already visible.
        if (floatingFullView.getCurrentState() != FloatingFullView.STATE.EDITING
                && floatingFullView.getVisibility() != View.VISIBLE && anchorView.getVisibility() != View.VISIBLE) {

            // An APNG state icon is restarted from its first frame as the anchor reappears.
            if (imageView.getDrawable() instanceof ApngDrawable) {
                try {
                    ApngDrawable apngDrawable = (ApngDrawable) imageView.getDrawable();
                    apngDrawable.stop();
                    apngDrawable.start();
                } catch (Exception e) {
                    LauncherApplication.getInstance().sendErrorReport(e);
                }
            }
            anchorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the alert flag and badge, then reuses the side's drop handler to restore the STANDARD
     * icon.
     */
    protected void resolveAlert() {
        isResolveAlert = true;
        alertView.setVisibility(View.INVISIBLE);
        if (isOnLeft()) {
            onDropToLeft();
        } else {
            onDropToRight();
        }
    }

    // Floating Icon가 화면을 벗어나지 않도록 처리하는 부분.
    protected int[] checkValidation(int x, int y) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int maxX = getMaxXValue();
        int minX = getMinXValue();

        // The vertical range is the full display height with no allowance for the anchor's own
        // height.
        int maxY = metrics.heightPixels;
        int minY = 0;

        int[] newXY = new int[] {x, y};
        boolean positionValid = true;

        if (x > maxX) {
            positionValid = false;
            newXY[0] = maxX;
        } else if (x < minX) {
            positionValid = false;
            newXY[0] = minX;
        }

        if (y > maxY) {
            positionValid = false;
            newXY[1] = maxY;
        } else if (y < minY) {
            positionValid = false;
            newXY[1] = minY;
        }

        if (positionValid) {
            newXY = null;
        }

        return newXY;
    }

    protected int getMaxXValue() {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int searchButtonWidth = res.getDimensionPixelSize(R.dimen.floating_anchor_container_width);
        // The right limit is the screen width minus the anchor container width plus the hidden
        // area, letting that much of the icon slide past the edge.
        return metrics.widthPixels - searchButtonWidth + HIDDEN_AREA;
    }

    protected int getMinXValue() {
        return -HIDDEN_AREA;
    }

    @Override
    public abstract void onConfigurationChanged(Configuration newConfig);

    /**
     * Each event goes out at most once per 24 hours (86,400,000 ms), tracked by its own stored
     * timestamp, which is updated before the event is pushed.
     */
    public void sendUsageFloatingLauncherEvent() {
        long currentTime = System.currentTimeMillis();
        long messageCycle = 1000 * 60 * 60 * 24;
        if(LauncherUsagePrefs.LAST_USAGE_APPLICATION_EVENT_SENDED_TIME.getValue(context) + messageCycle < currentTime) {
            LauncherUsagePrefs.LAST_USAGE_APPLICATION_EVENT_SENDED_TIME.setValue(context, currentTime);
            UserEventTrackingHelper.pushGeneralEvent(context, "floating_launcher", "running_launcher_application");
        }
        if(LauncherUsagePrefs.LAST_USAGE_QUICK_ACCESS_EVENT_SENDED_TIME.getValue(context) + messageCycle < currentTime) {
            LauncherUsagePrefs.LAST_USAGE_QUICK_ACCESS_EVENT_SENDED_TIME.setValue(context, currentTime);
            UserEventTrackingHelper.pushGeneralEvent(context, "floating_launcher", "running_quick_access");
        }
    }

    public void postAppLaunchAverageEvent() {
        AppLaunchAnalyticsHelper.postEventIfNeeded(context);
    }

    /**
     * Must run before most other methods because the views it creates are dereferenced without
     * null checks elsewhere.
     */
    public void init() {
        setupViews();
    }

    @Override
    public void stop() {
        if (floatingItemLoader != null) {
            floatingItemLoader.cancel(true);
            floatingItemLoader = null;
        }

        currentFloatingThemeItem = null;
        anchorView = null;
        floatingFullView = null;

        if (floatingItemLoader != null) {
            floatingItemLoader.cancel(true);
            floatingItemLoader = null;
        }

        // Clearing the counts makes the next positive badge for any app count as first-seen again.
        badgeCountMap.clear();
    }

    @Override
    public void resume(Bundle options) {
        if (options != null) {
            if (options.getBoolean("change_floating_theme", false)) {
                changeTheme();
            }

            ComponentName componentName = options.getParcelable("add_request_component_name");
            if (componentName != null) {
                addFloatingApps(componentName);
            }

            if (options.getBoolean("check_memory_alert", false)) {
                checkMemory(true);
            }

            if (options.getBoolean("expand_floating_launcher", false)) {
                requestExpand();
            }

            if (options.getString("complete_edit_mode") != null) {
                completeEditMode(options.getString("complete_edit_mode"));
            }
        }
    }

    /**
     * Loader Classes..
     */
    private class FloatingItemLoader extends AsyncTask<Void, Void, FloatingThemeItem> {
        Callback callback;

        FloatingItemLoader(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected FloatingThemeItem doInBackground(Void... params) {
            FloatingThemeItem floatingThemeItem = LauncherApplication.getInstance().getFloatingLauncherController().getCurrentFloatingThemeItem(context);
            return floatingThemeItem;
        }

        @Override
        protected void onPostExecute(FloatingThemeItem result) {
            callback.onComplete(result);
        }
    }

    /**
     * Receives the loaded theme item; the only implementation here applies it through
     * applyCurrentTheme.
     */
    interface Callback {
        void onComplete(FloatingThemeItem floatingThemeItem);
    }
}
