/*
 * Hosts a full-screen layer with a rotating ring of items and a folder panel, run by a small state
 * machine of SHRINK, EXPANDED, EDITING and OPEN_FOLDER. bind() wraps the floating apps, followed
 * by an optional list of extra items, into wrappers for an adapter handed to the rotating view.
 * Its click listeners launch shortcuts, handle predefined actions, or zoom a folder open from the
 * tapped icon. The back key, taps on the dim area and collapse() unwind the state, while package
 * add, update and remove callbacks walk both lists and rebind the ring or refresh the open folder.
 * Every launch goes through startIntent, which applies redirects, adds NEW_TASK and hides the
 * coach mark.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;



import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;


import com.quabevik.aqua.launcher.analytics.AppLaunchAnalyticsHelper;
import com.quabevik.aqua.launcher.app.CpiFolderView;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPrefs;
import com.quabevik.aqua.launcher.app.settings.FloatingLauncherSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.aqua.launcher.view.drag.DragLayer;

import helper.shortcut.ShortcutMatcher;

import jp.co.weltalin.android.saloon.util.SearchUtil;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FloatingFullView extends DragLayer {

    /**
     * SHRINK is the starting state; dismiss and collapse step OPEN_FOLDER and EDITING back to
     * EXPANDED, and EXPANDED to SHRINK.
     */
    public static enum STATE {
        EDITING, EXPANDED, SHRINK, OPEN_FOLDER
    }

    /**
     * Fired by the rotating view's add button; the flag is passed through openAddShortcut and
     * becomes the add_item_immediately extra.
     */
    public static interface AddItemListener {

        public void onAddItemClick(boolean addImmediately);

    }

    /**
     * Public and written directly by many methods, so any caller can move the state machine
     * without running its side effects.
     */
    public STATE state = STATE.SHRINK;

    /**
     * Must be set by bind before showExpanded can finish; until then showExpanded keeps
     * rescheduling itself.
     */
    public FloatingLauncherApps floatingApps;
    /**
     * Extra entries appended after the floating apps in the adapter; may be null, and the package
     * callbacks then skip them.
     */
    public List<AbsItem> items;

    public View anchorView;
    /**
     * Filled when a folder opens: the tapped icon's and the folder view's positions relative to
     * this layer.
     */
    public int[] anchorLocation;
    public int[] folderLocation;
    /**
     * Translation that puts the folder over the tapped icon's centre; closeFolder animates back to
     * it when dismissing.
     */
    public int folderOffsetX, folderOffsetY;

    /**
     * Created only on the first expansion ever, in showExpanded; releaseCoachMark drops it only
     * while its coach mark is showing.
     */
    public FloatingCoachMarkHelper coachMarkHelper;

    /**
     * Building in code inflates the layout at once; a view inflated from XML gets the same work
     * from onFinishInflate.
     */
    public FloatingFullView(Context context) {
        super(context, null);

        initView();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners added through setFloatingStateListener are cleared here, so they must be added
        // again after the view is reattached.
        getRotatingView().clearListeners();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacting on key up only gives one dismiss per press; the event is still passed to super
        // and is not consumed here.
        if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.floating_view, this, true);

        final View dim = findViewById(R.id.dim);
        // Taps on the dim background call dismiss(true), so in EXPANDED state a visible coach mark
        // keeps the ring open.
        dim.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(v == dim)
                    dismiss(true);
            };
        });


        final FloatingRotatingView rotatingView = getRotatingView();
        rotatingView.setOnAddItemButtonClickListener(new AddItemListener() {
            public void onAddItemClick(boolean addImmediately) {
                openAddShortcut(addImmediately);
            }
        });
    }

    /**
     * Steps back one level per call: an open folder closes with animation, editing returns to
     * EXPANDED, and EXPANDED collapses to SHRINK; SHRINK does nothing.
     */
    public final void dismiss(boolean closeImmediatly) {
        if(state == STATE.OPEN_FOLDER) {
            closeFolder(true);

        } else if(state == STATE.EDITING) {
            expand(false);

        } else if(state == STATE.EXPANDED) {
            // With closeImmediatly true, a visible coach mark blocks the collapse and stays; with
            // false (back key), hideCoachMark is called and its return value decides whether the
            // collapse is skipped.
            boolean handled = false;
            if(coachMarkHelper != null)
                handled = closeImmediatly ? coachMarkHelper.isShowingCoachMark() : coachMarkHelper.hideCoachMark();

            if(!handled) {
                state = STATE.SHRINK;
                getRotatingView().collapseWithAnimation();
                releaseCoachMark();

                // Cancels a pending showExpanded retry so a late bind cannot expand the ring again
                // after this collapse.
                removeCallbacks(showRunnable);
            }
        }
    }

    public void onBackPressed() {
        dismiss(false);
    }

    /**
     * Unlike dismiss, the checks run in sequence, so one call can go OPEN_FOLDER to EXPANDED
     * (closeFolder without animation) and then to SHRINK; EDITING likewise passes through
     * expand(false) to SHRINK.
     */
    public void collapse() {
        if(state == STATE.OPEN_FOLDER) {
            closeFolder(false);
        }

        if(state == STATE.EDITING) {
            expand(false);
        }

        if(state == STATE.EXPANDED) {
            // A coach mark that hideCoachMark reports as handled still keeps the ring expanded
            // here.
            if(coachMarkHelper == null || !coachMarkHelper.hideCoachMark()) {
                state = STATE.SHRINK;
                getRotatingView().collapseWithAnimation();
                releaseCoachMark();

                removeCallbacks(showRunnable);
            }
        }
    }

    public CpiFolderView getCpiFolderView() {
        return (CpiFolderView) findViewById(R.id.cpi_folder_view);
    }

    public STATE getCurrentState() {
        return state;
    }

    public FloatingLauncherApps getFloatingApps() {
        return floatingApps;
    }

    public FloatingRotatingView getRotatingView() {
        return (FloatingRotatingView) findViewById(R.id.rotating_view);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setCurrentState(STATE state) {
        this.state = state;
    }

    /**
     * Binds with null extra items, dropping any set earlier; refresh keeps the current ones.
     */
    public void setFloatingLauncherApps(FloatingLauncherApps floatingApps) {
        bind(floatingApps, null);
    }

    public void setFloatingStateListener(FloatingRotatingView.RotatingListener listener) {
        getRotatingView().addListener(listener);
    }

    /**
     * The EDITING guard stops a second add screen from opening; the state stays EDITING until
     * expand runs.
     */
    public final void openAddShortcut(boolean addImmediately) {
        if(state == STATE.EDITING)
            return;

        state = STATE.EDITING;

        Intent addItem = new Intent(getContext(), FloatingAddShortcutResultActivity.class);
        addItem.putExtra("add_item_immediately", addImmediately);
        startIntent(addItem);
    }

    public void refresh(FloatingLauncherApps floatingApps) {
        bind(floatingApps, items);
    }

    /**
     * Fake shortcuts open the market page for their fake data's component package; a null
     * component only releases the coach mark.
     */
    public final void launchFake(ShortcutItem shortcut) {
        releaseCoachMark();

        ComponentName component = shortcut.getFakeData().getAppComponentName();
        if(component != null)
            LauncherApplication.getInstance().openMarketPage(component.getPackageName());
    }

    /**
     * Handles a newly added package: each matching shortcut inside a folder refreshes the folder
     * view and marks the package only while a folder is open, and each matching top-level shortcut
     * rebinds the whole ring and marks the package.
     */
    public void updateForPackage(String pkgName) {
        // Local reference for the loop; refresh rebinds this.items to the same list, so iteration
        // is not disturbed.
        List<AbsItem> items = this.items;
        if (items == null) {
            return;
        }
        for (AbsItem item : items) {
            if (item instanceof Folder) {
                for (AbsItem child : ((Folder)item).children(AbsItem.class)) {
                    if (!(child instanceof ShortcutItem)) continue;
                    if (ShortcutMatcher.handlePackageAdded((ShortcutItem)child, pkgName) && this.getCurrentState() == STATE.OPEN_FOLDER) {
                        this.getCpiFolderView().refresh();
                        LauncherApplication.getInstance().getPackageTracker().markPackage(pkgName);
                    }
                }
                continue;
            }
            if (!(item instanceof ShortcutItem) || !ShortcutMatcher.handlePackageAdded((ShortcutItem)item, pkgName)) continue;
            // The loop keeps going after a match, so several matching shortcuts rebind the ring
            // several times.
            this.refresh(this.floatingApps);
            LauncherApplication.getInstance().getPackageTracker().markPackage(pkgName);
        }
    }

    /**
     * First updates application shortcuts among the floating apps whose component matches one of
     * the package's app entries; the first match rebinds and returns, so the extra items are then
     * not visited.
     */
    public void updatePackage(String pkgName) {
        FloatingLauncherApps floatingApps = this.floatingApps;
        if (floatingApps == null) {
            return;
        }
        for (AbsItem item : floatingApps.children(AbsItem.class)) {
            if (!(item instanceof ShortcutItem) || !((ShortcutItem) item).isApplication()) continue;
            // The lookup result is only used to compare components; a null result skips this
            // shortcut.
            List<ApplicationData> apps = LauncherApplication.getInstance().getApplicationDataCache().getAppDataListByPackageName(pkgName, 1);
            if (apps == null) continue;
            for (ApplicationData app : apps) {
                ComponentName cn2 = app.getComponentName();
                if (!((ShortcutItem) item).getApplicationData().getComponentName().equals(cn2)) continue;
                ((ShortcutItem) item).setApplicationData(app);
                this.refresh(this.floatingApps);
                return;
            }
        }
        // Same walk as updateForPackage but with handlePackageUpdated and without marking the
        // package.
        List<AbsItem> items = this.items;
        if (items != null) {
            for (AbsItem item : items) {
                if (item instanceof Folder) {
                    for (AbsItem child : ((Folder)item).children(AbsItem.class)) {
                        if (!(child instanceof ShortcutItem)) continue;
                        if (ShortcutMatcher.handlePackageUpdated((ShortcutItem)child, pkgName) && this.getCurrentState() == STATE.OPEN_FOLDER) {
                            this.getCpiFolderView().refresh();
                        }
                    }
                    continue;
                }
                if (!(item instanceof ShortcutItem) || !ShortcutMatcher.handlePackageUpdated((ShortcutItem)item, pkgName)) continue;
                this.refresh(this.floatingApps);
            }
        }
    }

    /**
     * Drops floating-app shortcuts of the removed package, then lets the matcher update shortcuts
     * in the extra items and any folders inside them.
     */
    public void removePackage(String pkgName) {
        if (floatingApps == null) {
            return;
        }
        // Matches are collected first and removed afterwards so the children list is not changed
        // while it is being iterated.
        ArrayList<ShortcutItem> deletes = new ArrayList<ShortcutItem>();
        for (AbsItem item : floatingApps.children(AbsItem.class)) {
            if (!(item instanceof ShortcutItem)) continue;
            if (!((ShortcutItem)item).isApplication()) {
                // Non-application shortcuts are matched by their original intent's component; one
                // without a component is never removed.
                ComponentName cn2 = ((ShortcutItem)item).getOriginalIntent().getComponent();
                if (cn2 != null && pkgName.equals(cn2.getPackageName())) {
                    deletes.add((ShortcutItem)item);
                }
            } else if (pkgName.equals(((ShortcutItem)item).getApplicationData().getComponentName().getPackageName())) {
                deletes.add((ShortcutItem)item);
                // The scan stops at the first matching application shortcut, so entries after it
                // are not checked in this call.
                break;
            }
        }
        if (!deletes.isEmpty()) {
            for (ShortcutItem deleted : deletes) {
                floatingApps.removeChild(deleted);
            }
            this.refresh(this.floatingApps);
        }
        List<AbsItem> items = this.items;
        if (items != null) {
            for (AbsItem item : items) {
                if (item instanceof Folder) {
                    // The traversal visits nested nodes; folders are skipped and every other node
                    // is cast to ShortcutItem.
                    ModelTreeUtil.traverse((Folder)item, (traverseContext, child) -> {
                        if (child instanceof Folder) return;
                        if (ShortcutMatcher.handlePackageRemoved((ShortcutItem) child, pkgName) && getCurrentState() == STATE.OPEN_FOLDER) {
                            getCpiFolderView().refresh();
                        }
                    });
                    continue;
                }
                if (!(item instanceof ShortcutItem) || !ShortcutMatcher.handlePackageRemoved((ShortcutItem)item, pkgName)) continue;
                this.refresh(this.floatingApps);
            }
        }
    }

    public boolean isCoachMarkShown() {
        return coachMarkHelper != null && coachMarkHelper.isShowingCoachMark() ? true : false;
    }

    public void setRotatingOffset(int x, int y) {
        getRotatingView().moveAnchorTo(x, y);
    }

    /**
     * Returns to EXPANDED from editing or a folder; a call while already EXPANDED does nothing,
     * not even the finishing of the add screen below.
     */
    public void expand(boolean showCloseAnimation) {
        if(state == STATE.EXPANDED)
            return;

        state = STATE.EXPANDED;

        getRotatingView().setVisibility(View.VISIBLE);

        // With the close animation the state's stored intent is launched instead of restoring the
        // ring position directly.
        if(showCloseAnimation)
            startIntent(LauncherApplication.getInstance().getFloatingLauncherState().closeAnimationIntent);
        else
            getRotatingView().restorePosition();

        // The Handler uses the calling thread's looper, so this runs after the current message: it
        // finishes the add screen if the controller still holds one, fades the title circles in
        // and clears the reference.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Activity activity = LauncherApplication.getInstance().getFloatingLauncherController().getAddShortcutActivity();
                if(activity != null) {
                    activity.finish();
                    getRotatingView().setVisibility(View.VISIBLE);
                    final View cicleContainer = getRotatingView().getTitleCircleConatiner();
                    cicleContainer.setAlpha(0f);
                    cicleContainer.setVisibility(View.VISIBLE);
                    cicleContainer.animate().alpha(1f).start();
                    LauncherApplication.getInstance().getFloatingLauncherController().setAddShortcutActivity(null);
                }
            }
        }, 1);

        setVisibility(View.VISIBLE);

    }

    public void show() {
        setVisibility(View.VISIBLE);
        showExpanded();
    }

    /**
     * One shared instance so removeCallbacks in showExpanded, dismiss and collapse can cancel a
     * pending retry.
     */
    public final Runnable showRunnable = new Runnable() {
        public void run() {
            showExpanded();
        }
    };

    public final void showExpanded() {
        // retry until the floating apps have been bound
        if(floatingApps == null) {
            // Removing before posting keeps at most one retry pending; it polls every 100 ms until
            // bind sets floatingApps.
            removeCallbacks(showRunnable);
            postDelayed(showRunnable, 100);
            return;
        }

        state = STATE.EXPANDED;

        // Runs once per install: the passed flag is stored before the coach mark is shown, so a
        // later expansion skips this block.
        if(!CoachMarkPrefs.COACHMARK_FLOATING_LAUNCHER_PASSED.getValue(getContext())) {
            CoachMarkPrefs.COACHMARK_FLOATING_LAUNCHER_PASSED.setValue(getContext(), true);

            // Picks the rotation setting from the item count: six floating apps store 144, five or
            // fewer store 180.
            if(floatingApps != null && floatingApps.getChildCount() > 5) {
                FloatingSettingsKeys.ROTATE_VALUE.setValue(getContext(), 144);
            } else {
                FloatingSettingsKeys.ROTATE_VALUE.setValue(getContext(), 180);
            }

            coachMarkHelper = new FloatingCoachMarkHelper();
            coachMarkHelper.showCoachMark(getContext(), this);
        }

        getRotatingView().setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        getRotatingView().expand();
    }

    /**
     * The state becomes EXPANDED at once, before any animation ends, so the folder-open fade
     * listener will not hide the ring afterwards.
     */
    public final void closeFolder(boolean dismiss) {
        setCurrentState(STATE.EXPANDED);
        getRotatingView().setVisibility(View.VISIBLE);

        final CpiFolderView cpiFolderView = getCpiFolderView();

        if(dismiss) {
            // Single-value scale animators run from the current scale to 0, shrinking the folder
            // towards the stored offset over the tapped icon while the ring fades back in.
            AnimatorSet ani = new AnimatorSet();
            ani.playTogether(
                    ObjectAnimator.ofFloat(getRotatingView(), "alpha", new float[]{0,1}),
                    ObjectAnimator.ofFloat(cpiFolderView, "translationX", new float[]{0, folderOffsetX}),
                    ObjectAnimator.ofFloat(cpiFolderView, "translationY", new float[]{0, folderOffsetY}),
                    ObjectAnimator.ofFloat(cpiFolderView, "scaleX", new float[]{0}),
                    ObjectAnimator.ofFloat(cpiFolderView, "scaleY", new float[]{0})

            );
            ani.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end only visibility and translation are reset; scale stays at 0,
                    // which the next open sets again anyway.
                    ani.removeListener(this);
                    cpiFolderView.setVisibility(View.INVISIBLE);
                    cpiFolderView.setTranslationX(0);
                    cpiFolderView.setTranslationY(0);
                }
            });
            ani.start();
        }
        else {
            // The immediate path restores every animated property so the folder view is ready for
            // the next open.
            cpiFolderView.setVisibility(View.INVISIBLE);
            cpiFolderView.setAlpha(1.0f);
            cpiFolderView.setTranslationX(0);
            cpiFolderView.setTranslationY(0);
            cpiFolderView.setScaleX(1.0f);
            cpiFolderView.setScaleY(1.0f);
        }
    }

    /**
     * A helper whose coach mark is not showing is kept, so later isCoachMarkShown calls may still
     * query it.
     */
    public final void releaseCoachMark() {
        if(coachMarkHelper != null && coachMarkHelper.isShowingCoachMark()) {
            coachMarkHelper.hideCoachMark();
            coachMarkHelper = null;
        }

    }

    /**
     * Only application shortcuts with a component unmark their package; it pairs with markPackage
     * in updateForPackage.
     */
    public final void forgetPackage(ShortcutItem item) {
        if(item.isApplication()) {
            ComponentName com = item.getApplicationData().getComponentName();
            if(com != null)
                LauncherApplication.getInstance().getPackageTracker().unmarkPackage(com.getPackageName());
        }
    }

    /**
     * Rebuilds all wrappers on each call: floating apps first, then folders, app or fake shortcuts
     * as app icons and other shortcuts as web shortcuts; other item types are dropped.
     * floatingApps must not be null since its children are read at once.
     */
    public void bind(FloatingLauncherApps floatingApps, List<AbsItem> items) {
        this.floatingApps = floatingApps;
        this.items = items;

        List<FloatingChildItem> wrappers = new ArrayList<FloatingChildItem>();
        for(AbsItem item : floatingApps.children(AbsItem.class))
            wrappers.add(new FloatingChildItem(item, "type_floating_item"));

        // The controller receives the extra items even when null.
        LauncherApplication.getInstance().getFloatingLauncherController().setFloatingThemeExtras(items);

        if(items != null) {
            for(AbsItem item : items) {

                if(item instanceof Folder)
                    wrappers.add(new FloatingChildItem(item, "type_cpi_folder"));

                else if(item instanceof ShortcutItem) {
                    ShortcutItem si = (ShortcutItem) item;
                    if(si.isApplication() || si.isFake())
                        wrappers.add(new FloatingChildItem(item, "type_cpi_app_icon"));
                    else
                        wrappers.add(new FloatingChildItem(item, "type_web_shortcut"));
                }
            }
        }

        // One listener for all ring views; each view carries its FloatingChildItem wrapper as the
        // tag.
        OnClickListener clk = new OnClickListener() {
            public void onClick(final View v) {
                Object tag = v.getTag();
                if(tag instanceof FloatingChildItem) {
                    FloatingChildItem wrapper = (FloatingChildItem)tag;
                    AbsItem item = wrapper.getAbsItem();
                    if(item instanceof ShortcutItem) {
                        // The layer is hidden and the anchor shown before launching, but the state
                        // field is left as it was.
                        setVisibility(View.INVISIBLE);
                        anchorView.setVisibility(View.VISIBLE);

                        getRotatingView().collapse(false);

                        // The anchor must be a ViewGroup whose first child is an ImageView; stop
                        // then start replays an animatable icon from its beginning.
                        ViewGroup parent = (ViewGroup)(anchorView);
                        ImageView iconView = (ImageView) parent.getChildAt(0);

                        final Drawable drawable = iconView.getDrawable();
                        if(drawable instanceof Animatable) {
                            Animatable aniDrawable = (Animatable)drawable;
                            aniDrawable.stop();
                            aniDrawable.start();
                        }

                        ShortcutItem shortcut = (ShortcutItem)item;
                        if(shortcut.isFake()) {
                            launchFake(shortcut);

                        } else {
                            Intent intent = shortcut.getIntent();
                            boolean handled = false;

                            // The search action is routed to SearchUtil instead of being started
                            // as an intent.
                            if ("com.quabevik.aqua.launcher.home.intent.action.LAUNCH_SEARCH".equals(intent.getAction())) {
                                SearchUtil.launchSearch(getContext(), "saloon_quickaccess");
                                handled = true;
                            } else {
                                Set<String> cs = intent.getCategories();
                                // Predefined shortcuts are recognised by category; handled is set
                                // first, and an unknown action resets it so the raw intent is
                                // started instead.
                                boolean isPredefinedShortcut = cs != null && cs.contains("com.quabevik.aqua.launcher.home.intent.category.PREDEFINED_SHORTCUT");
                                if (isPredefinedShortcut) {
                                    handled = true;
                                    String action = intent.getAction();
                                    Context context = getContext();
                                    if ("com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP".equals(action) && handled) {
                                        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/floating")));
                                    } else if ("com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_OPTIMIZE_MEMORY".equals(action) && handled) {
                                        startIntent(LauncherApplication.getInstance().getControllerLoader().createMemOptimizerController(context).createRunOptimizerIntent(context));
                                    } else if ("com.quabevik.aqua.launcher.home.intent.action.SHOW_FLOATING_DECORATION".equals(action) && handled) {
                                        Intent it = new Intent(context, FloatingThemeActivity.class);
                                        // Tells the theme screen whether a coach mark was showing
                                        // at the moment of the tap.
                                        it.putExtra("extra_from_coachmark", isCoachMarkShown());
                                        startIntent(it);
                                    } else if ("com.quabevik.aqua.launcher.home.intent.action.SHOW_FLOATING_SETTINGS".equals(action) && handled) {
                                        startIntent(new Intent(context, FloatingLauncherSettingsActivity.class));
                                    } else
                                        handled = false;
                                }
                            }

                            // Only intents started directly count towards launch analytics;
                            // forgetPackage still runs for every non-fake shortcut.
                            if(!handled) {
                                startIntent(intent);
                                AppLaunchAnalyticsHelper.increaseLaunchCount(getContext(), item, FloatingLauncherApps.class);
                            }

                            forgetPackage(shortcut);
                        }

                    } else if(item instanceof Folder) {
                        final Folder folder = (Folder)item;

                        releaseCoachMark();
                        // The state is set before the fade starts, so its end listener sees
                        // OPEN_FOLDER unless a close happened meanwhile.
                        setCurrentState(STATE.OPEN_FOLDER);
                        ObjectAnimator ani = ObjectAnimator.ofFloat(getRotatingView(), "alpha", new float[]{1,0});
                        // When the fade ends with the folder still open the rotating view is hidden; closeFolder shows it again.
                        ani.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ani.removeListener(this);
                                if(getCurrentState() == STATE.OPEN_FOLDER)
                                    getRotatingView().setVisibility(View.INVISIBLE);
                            }
                        });
                        ani.start();

                        final CpiFolderView cpiFolderView = getCpiFolderView();
                        // A tap on a folder item closes the folder without animation and hides the
                        // layer; apps start with their app data intent and other shortcuts with
                        // their original intent, skipping the search and predefined handling and
                        // the analytics above.
                        cpiFolderView.showFolder(folder, (itemView, position) -> {
                            closeFolder(false);
                            setVisibility(View.INVISIBLE);
                            anchorView.setVisibility(View.VISIBLE);

                            Intent clickedIntent = null;
                            Object clickedTag = itemView.getTag();
                            if(clickedTag instanceof ShortcutItem) {
                                ShortcutItem clicked = (ShortcutItem)clickedTag;
                                if(clicked.isFake()) {
                                    launchFake(clicked);
                                } else {
                                    if(clicked.isApplication())
                                        clickedIntent = clicked.getApplicationData().getIntent();
                                    else
                                        clickedIntent = clicked.getOriginalIntent();
                                }
                            }
                            if(clickedIntent != null) {
                                startIntent(clickedIntent);
                                forgetPackage((ShortcutItem)clickedTag);
                            }
                        }, outerView -> closeFolder(true));

                        // Posted so layout has run and positions and sizes are valid before
                        // measuring.
                        cpiFolderView.post(new Runnable() {
                            public void run() {
                                anchorLocation = new int[2];
                                ViewUtils.getOffsetInView(v, FloatingFullView.this, anchorLocation);

                                folderLocation = new int[2];
                                ViewUtils.getOffsetInView(cpiFolderView, FloatingFullView.this, folderLocation);

                                // Example: icon at (100,400), 80 by 80, folder at (40,200) gives
                                // offsets 100+40-40 = 100 and 400+40-200 = 240, so the folder
                                // starts over the icon's centre.
                                folderOffsetX = anchorLocation[0] + v.getWidth()/2 - folderLocation[0];
                                folderOffsetY = anchorLocation[1] + v.getHeight()/2 - folderLocation[1];
                                cpiFolderView.setTranslationX(folderOffsetX);
                                cpiFolderView.setTranslationY(folderOffsetY);
                                cpiFolderView.setVisibility(View.VISIBLE);

                                cpiFolderView.setPivotX(v.getWidth()/2);
                                cpiFolderView.setPivotY(v.getHeight()/2);
                                // The folder then grows from scale 0 around the pivot while
                                // sliding back to its laid-out position.
                                cpiFolderView.setScaleX(0f);
                                cpiFolderView.setScaleY(0f);
                                cpiFolderView.animate().scaleX(1).scaleY(1).translationX(0f).translationY(0f).start();
                            }
                        });
                    }
                }
            }
        };

        OnLongClickListener longClk = new OnLongClickListener() {
            // Any long press opens the add screen without the immediate flag.
            public boolean onLongClick(View v) {
                openAddShortcut(false);
                return true;
            }
        };

        FloatingItemAdapter adapter = new FloatingItemAdapter(getContext(), wrappers, clk, longClk);

        // number of CPI items that follow the floating items in the adapter
        int pivot = adapter.getCount() - floatingApps.getChildCount();
        FloatingRotatingView rotatingView = getRotatingView();
        rotatingView.setItems(adapter, pivot);

        // Rebinding while expanded restores the ring position so the new adapter does not reset
        // it.
        if(getCurrentState() == STATE.EXPANDED) {
            rotatingView.restorePosition();
        }
    }

    /**
     * Every launch passes through here: a redirect from ShortcutMatcher replaces the intent, and
     * the coach mark is released only after a successful start.
     */
    public final void startIntent(Intent intent) {
        try {
            Intent redirect = ShortcutMatcher.getRedirectIntent(intent);
            if(redirect != null)
                intent = redirect;

            // addFlags changes the passed Intent object itself; NEW_TASK lets the start work from
            // a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            releaseCoachMark();
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers never learn that the launch failed.
            ErrorLogger.log(e);
        }
    }
}
