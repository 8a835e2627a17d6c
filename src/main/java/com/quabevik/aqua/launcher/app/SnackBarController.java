/*
 * Manages one bottom bar view, added to the parent in the constructor and reused for several
 * messages: app drawer opened, icon change suggestion and gesture settings. Each public show
 * method returns false if a bar is already up. Otherwise it sets the layout, text and action
 * listener, then calls showSnackBar, which slides the view up and starts a 5-second auto-dismiss.
 * dismissSnackBar slides the view down and hides it when that animation ends. The icon change
 * message is reserved beforehand in preferences by the static reserve methods and consumed later
 * by showIconChangeSnackBar.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.app.intent.LauncherIntent;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.itemedit.WorkspaceItemPopupMenuExecutor;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.view.SnackBarView;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.util.PrefsHelper;

public class SnackBarController {
    private static final long SNACKBAR_DISMISS_TIMEOUT = 5 * 1000; // 5 seconds

    /**
     * Holds a serialized IconChangeSnackbarInfo; null means nothing is reserved.
     */
    private static final PrefsHelper.StringKey SNACK_BAR_ICON_CHANGE_RESERVE =
            new PrefsHelper.StringKey("snackbar_icon_change_reserve", null);

    private SnackBarView snackBarView;
    private WorkspaceView workspaceView;
    private WorkspaceItemPopupMenuExecutor workspaceItemPopupMenuExecutor;
    private LauncherIntent.LauncherIntentExecutor launcherIntentExecutor;

    /**
     * True from a successful showSnackBar until dismissSnackBar; the view stays visible for a
     * while after this turns false, during the slide-down.
     */
    private boolean snackBarShown = false;
    /**
     * Off-screen offset for the slide animations; it is 0 until the first dismiss records the
     * view's measured height.
     */
    private int snackBarTranslationValue;
    /**
     * Fallback start offset of a third of the screen height, for example 640 px on a 1920 px tall
     * screen, used before the real height is known.
     */
    private int initialSnackBarTranslationValue;
    private boolean useIconRecommendSnackBar = false;

    private Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissSnackBar();
        }
    };
    /**
     * A Handler created without a Looper binds to the constructing thread, so the controller must
     * be built on a thread with a Looper.
     */
    private Handler handler = new Handler();

    public SnackBarController(Context context, ViewGroup parentView, WorkspaceView workspaceView, LauncherIntent.LauncherIntentExecutor launcherIntentExecutor, WorkspaceItemPopupMenuExecutor workspaceItemPopupMenuExecutor) {
        this.launcherIntentExecutor = launcherIntentExecutor;
        this.workspaceItemPopupMenuExecutor = workspaceItemPopupMenuExecutor;
        this.workspaceView = workspaceView;
        this.initialSnackBarTranslationValue = context.getResources().getDisplayMetrics().heightPixels / 3;
        this.useIconRecommendSnackBar = context.getResources().getBoolean(R.bool.use_icon_recommend_snackbar);

        // The view is placed at the bottom of the parent and starts GONE until the first show.
        snackBarView = new SnackBarView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        parentView.addView(snackBarView, lp);
        snackBarView.setVisibility(View.GONE);
    }

    /**
     * Its action button only dismisses the bar.
     */
    public boolean showOpenedAppDrawer(Context context) {
        if (isSnackBarShowing()) {
            return false;
        }

		snackBarView.setLayout(R.layout.snackbar_view_white);
        snackBarView.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSnackBar();
            }
        });
        snackBarView.setDescriptionText(R.string.snackbar_msg_opened_appdrawer);

        return showSnackBar();
    }

    /**
     * Static, so callers can reserve the message without a controller; a new reservation replaces
     * any earlier one.
     */
    public static void reserveIconChangeSnackBar(Context context, int targetPanelIndex, boolean multipleItemAdded, long firstItemId) {
        IconChangeSnackbarInfo snackBarInfo = new IconChangeSnackbarInfo(targetPanelIndex, multipleItemAdded, firstItemId);
        reserveIconChangeSnackBar(context, snackBarInfo);
    }

    public static void reserveIconChangeSnackBar(Context context, IconChangeSnackbarInfo snackBarInfo) {
        SNACK_BAR_ICON_CHANGE_RESERVE.setValue(context, snackBarInfo.marshallToString());
    }

    /**
     * Returns the first ShortcutItem or Folder without a customized icon. The dock is searched
     * first, whatever startPaneIndex is, and then the desktop panels from startPaneIndex onward.
     * It returns null if none matches, and it assumes every desktop child is a Panel.
     */
    public static AbsItem findFirstTargetItem(Workspace workspace, int startPaneIndex) {
        // Find item in dock
        Dock dock = workspace.getDock();
        Desktop desktop = workspace.getDesktop();

        for (AbsItem item : dock.children()) {
            boolean acceptableItem = (item instanceof ShortcutItem || item instanceof Folder);
            if (acceptableItem && !IconUtils.isCustomized(item)) {
                return item;
            }
        }

        // Find item in pane
        for (int i = startPaneIndex ; i < desktop.getChildCount(); i++) {
            Panel panel = (Panel) desktop.getChildAt(i);
            for (int j = 0; j < panel.getChildCount(); j++) {
                AbsItem panelItem = panel.getChildAt(j);
                boolean acceptableItem = (panelItem instanceof ShortcutItem || panelItem instanceof Folder);
                if (acceptableItem && !IconUtils.isCustomized(panelItem)) {
                    return panelItem;
                }
            }
        }

        return null;
    }

    /**
     * A stored value that cannot be parsed, such as one with fewer than three fields, throws; the
     * reservation is then cleared so the bad value is not parsed again on every call.
     */
    private IconChangeSnackbarInfo getReservedIconChangeSnackBar(Context context) {
        String reservedStr = SNACK_BAR_ICON_CHANGE_RESERVE.getValue(context);

        if (!TextUtils.isEmpty(reservedStr)) {
            try {
                return new IconChangeSnackbarInfo(reservedStr);
            } catch (Throwable e) {
                e.printStackTrace();
                clearReservedIconChanageSnackBar(context);
            }
        }
        return null;
    }

    private void clearReservedIconChanageSnackBar(Context context) {
        SNACK_BAR_ICON_CHANGE_RESERVE.setValue(context, null);
    }

    /**
     * Shows only when the reserved panel index equals the current panel. If another bar is up, the
     * reservation is kept for a later call; otherwise it is cleared before showSnackBar runs, so
     * the message is consumed even if showSnackBar then returns false.
     */
    public boolean showIconChangeSnackBar(final Context context, int curPanelIndex) {
        IconChangeSnackbarInfo snackBarInfo = getReservedIconChangeSnackBar(context);

        if (snackBarInfo != null && snackBarInfo.targetPanelIndex == curPanelIndex) {
            if (isSnackBarShowing()) {
                return false;
            }

			snackBarView.setLayout(R.layout.snackbar_view);

            clearReservedIconChanageSnackBar(context);

            // The direct icon change action is offered only when the resource flag allows it and a
            // single item was added; otherwise the action opens the icon style screen.
            if (useIconRecommendSnackBar && !snackBarInfo.multipleItemAdded) {
                // Copied into a final local so the anonymous listener can use it.
                final long firstItemId = snackBarInfo.firstItemId;

                snackBarView.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clears the current workspace popup selection before the icon change flow
                        // is opened for the found view.
                        workspaceView.getWorkspaceItemPopup().onClearSelection();
                        UserEventTrackingHelper.pushGeneralEvent(context,
                                "ue_press", "icon_recommend_snackbar", "hit");
                        View v2 = findOriginItemView();

                        if (v2 != null) {
                            workspaceItemPopupMenuExecutor.onIconChangedSelected(v2, (AbsItem)v2.getTag());
                        }

                        dismissSnackBar();
                    }

                    // Looks the item up by id when the button is clicked, so it returns null if
                    // the item has been removed or has no view tagged with it.
                    private View findOriginItemView() {
                        Workspace workspace = (Workspace) workspaceView.getTag();
                        AbsItem targetItem = workspace.findById(firstItemId);
                        return targetItem != null ? workspaceView.findViewWithTag(targetItem) : null;
                    }
                });

                snackBarView.setActionIcon(R.drawable.ic_snackbar_icon_go);
                snackBarView.setDescriptionText(R.string.snackbar_iconrecommend_desc_message);
                snackBarView.setActionText(R.string.snackbar_iconrecommend_action_message);
            } else {
                snackBarView.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserEventTrackingHelper.pushGeneralEvent(context,
                                "ue_press", "icon_style_snackbar", "hit");
                        launcherIntentExecutor.onLauncherActionExecuted(
                                "com.quabevik.aqua.launcher.home.intent.action.SHOW_ICONSTYLE", "ue_press");

                        dismissSnackBar();
                    }
                });

                snackBarView.setActionIcon(R.drawable.ic_snackbar_icon_go);
                snackBarView.setDescriptionText(R.string.snackbar_iconstyle_desc_message);
                snackBarView.setActionText(R.string.snackbar_iconstyle_action_message);
            }

            // The show event uses the icon_style_snackbar label for both variants.
            UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "icon_style_snackbar", "show");
            return showSnackBar();
        } else {
            return false;
        }
    }

    public boolean showGestureSettingSnackBar(Context context) {
        if (isSnackBarShowing()) {
            return false;
        }

		snackBarView.setLayout(R.layout.snackbar_view);

        snackBarView.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcherIntentExecutor.onLauncherActionExecuted(
                        "com.quabevik.aqua.launcher.home.intent.action.SHOW_GESTURE_SETTINGS", "ue_press");
                dismissSnackBar();
            }
        });

        snackBarView.setActionIcon(R.drawable.ic_snackbar_icon_go);
        snackBarView.setDescriptionText(R.string.activity_not_found);
        snackBarView.setActionText(R.string.snackbar_iconstyle_action_message);

        return showSnackBar();
    }

    private boolean showSnackBar() {
        return showSnackBar(true);
    }

    /**
     * Returns false without changing anything if a bar is already marked shown.
     */
    private boolean showSnackBar(boolean autoDimiss) {
        if (snackBarShown) {
            return false;
        }

        // A hidden view at translation 0 has never been shown, so it is first moved off-screen to
        // slide in. After a dismiss, the view already sits at the recorded offset.
        if (snackBarView.getVisibility() != View.VISIBLE && snackBarView.getTranslationY() == 0) {
            // show animation initial position
            int translationY = (snackBarTranslationValue > 0) ? snackBarTranslationValue : initialSnackBarTranslationValue;
            snackBarView.setTranslationY(translationY);
        }

        snackBarShown = true;
        snackBarView.setVisibility(View.VISIBLE);

        // The listener is removed before cancelling because ViewPropertyAnimator's cancel also
        // reports the end to its listener; a running slide-down would otherwise set the view GONE
        // just after it is made visible.
        snackBarView.animate().setListener(null).cancel();
        snackBarView.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        }).translationY(0).start();

        // The timer is reset so that each new message gets the full 5 seconds.
        if (autoDimiss) {
            // launch auto dismiss runnable
            handler.removeCallbacks(autoDismissRunnable);
            handler.postDelayed(autoDismissRunnable, SNACKBAR_DISMISS_TIMEOUT);
        }

        return true;
    }

    public void dismissSnackBar() {
        // Removing the timer first stops a manual dismiss from being followed by a second one from
        // the pending runnable.
        handler.removeCallbacks(autoDismissRunnable);

        if (snackBarView.getVisibility() == View.VISIBLE) {
            // The height is recorded on the first dismiss, when the view has been laid out, and is
            // reused for every later slide in either direction.
            if (snackBarTranslationValue == 0) {
                snackBarTranslationValue = snackBarView.getHeight();
            }

            snackBarView.animate().setListener(null).cancel();
            snackBarView.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is hidden only after the slide-down finishes; a show that
                    // interrupts it removes this listener first.
                    snackBarView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            }).translationY(snackBarTranslationValue).start();

            // The flag is cleared at once, so a new message may be shown while the slide-down is
            // still running; that show cancels it and slides the view back up.
            snackBarShown = false;
        }
    }

    public boolean isSnackBarShowing() {
        return snackBarShown;
    }

    /**
     * Reservation data stored as "panel;multiple;id"; for example "2;false;1234" means panel 2, a
     * single item, and item id 1234.
     */
    public static class IconChangeSnackbarInfo {
        private static final String RESERVE_VALUE_DELIMITER = ";";

        public int targetPanelIndex = -1;
        public boolean multipleItemAdded = false;
        public long firstItemId = -1;

        public IconChangeSnackbarInfo(int targetPanelindex, boolean multipleItemAdded, long firstItemId) {
            this.targetPanelIndex = targetPanelindex;
            this.multipleItemAdded = multipleItemAdded;
            this.firstItemId = firstItemId;
        }

        /**
         * Integer.valueOf and Long.valueOf throw NumberFormatException on malformed fields, and
         * fewer than three parts throws ArrayIndexOutOfBoundsException. Boolean.valueOf yields
         * false for any text other than "true", ignoring case.
         */
        public IconChangeSnackbarInfo(String str) {
            String[] vals = str.split(RESERVE_VALUE_DELIMITER);
            targetPanelIndex = Integer.valueOf(vals[0]);
            multipleItemAdded = Boolean.valueOf(vals[1]);
            firstItemId = Long.valueOf(vals[2]);
        }

        public String marshallToString() {
            String str = String.valueOf(targetPanelIndex);

            str += RESERVE_VALUE_DELIMITER + String.valueOf(multipleItemAdded);
            str += RESERVE_VALUE_DELIMITER + String.valueOf(firstItemId);

            return str;
        }
    }
}
