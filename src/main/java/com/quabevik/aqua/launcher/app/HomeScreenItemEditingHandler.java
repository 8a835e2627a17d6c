/*
 * Runs the home-screen "add item" flow: it builds a tabbed popup for picking apps, widgets, a new
 * folder or a shortcut, and stores the pick in an AddItemModel. The model is handed to
 * WorkspaceModeHandler for panel selection. When the user taps a panel or an add button, the model
 * is checked against free cells on the current page, and the items are placed, saved, animated in
 * and the popup is torn down. The instance-wide state is the popup reference, the doingAddProcess
 * guard, the hide flag and the id of a widget bound but not yet placed. A delayed handler message
 * restores the workspace once the entry animations have run. Every setter has to be called before
 * any popup is opened. The class also edits the contents of existing folders and replaces a
 * placeholder item with a freshly bound widget.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quabevik.appwidget.AbsBuzzAppWidgetProviderInfo;
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetManager;
import com.quabevik.aqua.launcher.app.controller.CoachMarkController;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.addeditview.AddAppAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditViewMaker;
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView;
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerPopupView;
import com.quabevik.aqua.launcher.app.view.addeditview.SearchItem;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppWidgetGroupDetailView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppWidgetsAdapter;
import com.quabevik.aqua.launcher.app.view.folder.FolderChildrenArrangeHelper;
import com.quabevik.aqua.launcher.app.view.workspaceedit.ViewPagerTap;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.art.ActivityResultTemplate;
import com.quabevik.common.ui.BuzzToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeScreenItemEditingHandler {

    /**
     * Message code for leaving panel selection after an add; while one is pending,
     * handleBackPressed swallows the back key so the restore cannot race a manual exit.
     */
    private static final int MSG_START_RESTORE = 1;
    /**
     * Message code sent after the add popup is dismissed with the back button; handling it marks
     * the install tutorial as complete on the coach mark controller.
     */
    private static final int MSG_CHECK_TUTORIAL_COMPLETED = 2;

    /**
     * Added after the start delay of the last item's entry animation before the restore message
     * fires, so the desktop is restored only once the new items have begun appearing.
     */
    private static final long DELAY_MSG_ITEM_ADD_SUCCESS_RESTORE_DESKTOP_ANIM = 250L;
    /**
     * Delay between a back-button dismissal of the add popup and the tutorial completion mark.
     */
    private static final long DELAY_MSG_CHECK_TUTORIAL_COMPLETED = 250L;

    /**
     * Passed to every startPanelSelectionMode call, so tapping a panel commits the pending add
     * model to whichever desktop page is current at that moment.
     */
    private final View.OnClickListener panelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishDesktopAddMode();
        }
    };

    /**
     * Created on the first failed space check and reused afterwards, so repeated failures reshow
     * one toast instead of stacking new ones.
     */
    private BuzzToast notEnoughSpaceToast;

    /**
     * Set by hideAddPopup so that the popup's onDismiss callback treats the dismissal as a move to
     * panel selection rather than the end of the add mode; it is reset in onDismiss and during
     * teardown.
     */
    private boolean addPopupHideRequested = false;

    private Context context;
    private PopupLayerView popupLayer;
    /**
     * Popup of the current add session, or null outside one; it is kept while hidden during panel
     * selection so backToAddPopup can show the same instance again.
     */
    private PopupLayerView.Popup itemAddPopup;
    private AllApps allApps;
    private AllAppsManager allAppsManager;
    private WorkspaceModeHandler workspaceModeHandler;

    /**
     * Launcher icon size in pixels from the platform dimension, used as the square footprint when
     * converting app items into cell spans.
     */
    private int appIconSize;

    /**
     * While false, the all-apps state is never switched between Editing and Idle, because
     * allAppsManager may not be ready yet.
     */
    private boolean isModelLoaded;
    private ActivityResultTemplate activityResultTemplate;
    private WorkspaceView workspaceView;
    private LauncherAppWidgetHost appWidgetHost;
    private LauncherAppWidgetManager launcherAppWidgetManager;
    private SnackBarController snackBarController;

    private View goPrevButton;
    private View addOnPanelButton;
    private View addOnPanelForBuiltInWidgetButton;
    private View emptyFolderView;

    private CoachMarkController coachMarkController;

    /**
     * Widget id bound by the system picker before a panel was chosen; a positive value means the
     * id is reserved but not yet on the desktop, 0 means none, and -1 marks a widget that was
     * placed, so removeUnusedAppWidget skips it.
     */
    private int bindedWidgetId = 0;

    /**
     * True while items are being stored and for the whole time an asynchronous widget bind is
     * outstanding; finishDesktopAddMode returns early while it is set, so extra panel taps cannot
     * commit the same model twice.
     */
    private boolean doingAddProcess = false;

    /**
     * Handler bound to the looper of the thread that constructs this object; it runs both delayed
     * messages of the add flow.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_START_RESTORE) {
                // Panel selection may already have been left by other means during the delay, so
                // restore is called only if it is still on.
                if (workspaceModeHandler.isPanelSelectionModeEnabled())
                    workspaceModeHandler.restorePanelSelectionMode();
                // Only the restore message reports itself handled; the tutorial message falls
                // through to false, and the plain Handler's own handleMessage then does nothing.
                return true;
            } else if (msg.what == MSG_CHECK_TUTORIAL_COMPLETED) {
                coachMarkController.markInstallTutorialComlete();
            }
            return false;
        }
    });

    /**
     * Stores only the context and the icon size; collaborators come in through the setters.
     */
    public HomeScreenItemEditingHandler(Context context) {
        this.context = context;
        this.appIconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public void setAllAppsManager(AllAppsManager allAppsManager) {
        this.allAppsManager = allAppsManager;
    }

    public void setAllApps(AllApps allApps) {
        this.allApps = allApps;
    }

    public void setPopupLayerView(PopupLayerView popupLayerView) {
        this.popupLayer = popupLayerView;
    }

    public void setModelLoaded(boolean isModelLoaded) {
        this.isModelLoaded = isModelLoaded;
    }

    public void setActivityResultTemplate(ActivityResultTemplate activityResultTemplate) {
        this.activityResultTemplate = activityResultTemplate;
    }

    public void setSnackBarController(SnackBarController snackBarController) {
        this.snackBarController = snackBarController;
    }

    public void setCoachMarkController(CoachMarkController coachMarkController) {
        this.coachMarkController = coachMarkController;
    }

    public void setWorkspaceView(WorkspaceView workspaceView) {
        this.workspaceView = workspaceView;
        // The workspace layout must contain these three buttons; each lookup is used without a
        // null check.
        goPrevButton = workspaceView.findViewById(R.id.go_prev_button);
        goPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button in panel selection mode leaves that mode and reopens the hidden
                // add popup.
                backToAddPopup();
            }
        });

        addOnPanelButton = workspaceView.findViewById(R.id.add_on_panel_button);
        addOnPanelForBuiltInWidgetButton = workspaceView.findViewById(R.id.add_on_panel_button_for_built_in_widget);
        // The normal and built-in-widget add buttons both commit the pending model exactly like
        // tapping a panel.
        addOnPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDesktopAddMode();
            }
        });
        addOnPanelForBuiltInWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDesktopAddMode();
            }
        });
    }

    public void setWorkspaceModeHandler(WorkspaceModeHandler workspaceModeHandler) {
        this.workspaceModeHandler = workspaceModeHandler;
    }

    public void setAppWidgetManagers(LauncherAppWidgetHost appWidgetHost, LauncherAppWidgetManager launcherAppWidgetManager) {
        this.appWidgetHost = appWidgetHost;
        this.launcherAppWidgetManager = launcherAppWidgetManager;
    }

    /**
     * Leaves panel selection and shows the kept popup again. The dismiss animator is set back to
     * shrink-and-fade because hideAddPopup replaced it with a slide. The show animator is left as
     * hideAddPopup set it, so the popup slides back in from the left.
     */
    private void backToAddPopup() {
        workspaceModeHandler.restorePanelSelectionMode();
        if (itemAddPopup != null) {

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(null, View.SCALE_X, 1.0f, 0.8f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(null, View.SCALE_Y, 1.0f, 0.8f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, View.ALPHA, 1.0f, 0.0f);

            AnimatorSet anis = new AnimatorSet();
            anis.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
            itemAddPopup.setOnDismissAnimator(anis);

            itemAddPopup.show();
        }
    }

    /**
     * Returns true when the back press was consumed. The checks run in priority order: a pending
     * restore message, then icon edit mode, which is restored, then panel selection, which goes
     * back to the popup; in any other state the caller handles the press.
     */
    public boolean handleBackPressed() {
        if (handler.hasMessages(MSG_START_RESTORE)) {
            return true;
        } else if (workspaceModeHandler.isIconEditModeEnabled()) {
            workspaceModeHandler.restoreIconEditingMode(false, false);
        } else if (workspaceModeHandler.isPanelSelectionModeEnabled()) {
            backToAddPopup();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Opens a new add session around popupContent. The listener passed in is attached to the show
     * animation, so callers can defer work until the popup is fully on screen.
     */
    private void startDesktopAddMode(View popupContent, Animator.AnimatorListener poupShowAniListener) {
        // All apps enter the Editing state while the add popup is up; teardown and hideAddPopup
        // return them to Idle.
        if (isModelLoaded)
            allAppsManager.setState(AllAppsManager.AllAppsState.Editing);

        // Cleared so that a guard left set by an earlier session, for example a widget bind that
        // never called back, cannot block commits in this one.
        doingAddProcess = false;

        itemAddPopup = popupLayer.createPopup(popupContent);
        int bgColor = context.getResources().getColor(R.color.bg_simple_dim_window_background);
        itemAddPopup.setLayerBackgroundColor(bgColor);
        itemAddPopup.addListener(new PopupLayerView.EmptyPopupListener() {

            @Override
            public void onDismiss() {
                // A dismissal not started by hideAddPopup, such as an outside touch or the back
                // key, goes through finishDesktopAddMode(). That call tears down state only when
                // the mode handler holds a model that fits on the current page.
                if (!addPopupHideRequested)
                    finishDesktopAddMode();
                // The hide flag is one-shot; clearing it here lets the next dismissal be judged
                // afresh.
                addPopupHideRequested = false;
            }

            @Override
            public void onDismissing(boolean withBackButton) {
                // Only back-button dismissals schedule the tutorial mark, after a short delay.
                if (withBackButton) {
                    Message checkMsg = Message.obtain(handler, MSG_CHECK_TUTORIAL_COMPLETED);
                    handler.sendMessageDelayed(checkMsg, DELAY_MSG_CHECK_TUTORIAL_COMPLETED);
                }
            }
        });

        // Show animation: scale from 0.8 to 1 while fading in from transparent.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(null, View.SCALE_X, 0.8f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(null, View.SCALE_Y, 0.8f, 1.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, View.ALPHA, 0.0f, 1.0f);

        AnimatorSet anis = new AnimatorSet();
        anis.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        itemAddPopup.setOnShowAnimator(anis);
        // The caller's listener is attached to the show set, so its onAnimationEnd runs after the
        // popup has finished appearing.
        anis.addListener(poupShowAniListener);

        // Dismiss animation mirrors the show animation, shrinking to 0.8 while fading out.
        scaleXAnimator = ObjectAnimator.ofFloat(null, View.SCALE_X, 1.0f, 0.8f);
        scaleYAnimator = ObjectAnimator.ofFloat(null, View.SCALE_Y, 1.0f, 0.8f);
        alphaAnimator = ObjectAnimator.ofFloat(null, View.ALPHA, 1.0f, 0.0f);

        anis = new AnimatorSet();
        anis.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        itemAddPopup.setOnDismissAnimator(anis);

        itemAddPopup.setOutsideTouchable(1);

        itemAddPopup.show();
    }

    private void finishDesktopAddMode() {
        finishDesktopAddMode(false);
    }

    /**
     * Commits the pending model unless canceled. The model gets the current desktop page as its
     * target, and tryStoreItemAndStartShow places it. Teardown runs only on success or cancel, so
     * when the page lacks room the toast is shown and panel selection stays open for another page.
     */
    private void finishDesktopAddMode(boolean canceled) {
        // Re-entry guard: taps that arrive while items are being stored or a widget bind is
        // pending are ignored.
        if (doingAddProcess)
            return;

        boolean success = false;
        AddItemModel newItemModel = workspaceModeHandler.getAddItemModel();
        if (newItemModel != null && !canceled) {
            // The target page is read at commit time, so swiping to another page during selection
            // changes where the items go.
            int selectedPage = workspaceView.getDesktopView().getCurrentPage();
            newItemModel.setSelectedDesktopPanelIndex(selectedPage);
            success = tryStoreItemAndStartShow(newItemModel);

            // The widget path reports false even after starting its bind, so the model survives
            // here and the bind success callback tears the session down itself.
            if (success)
                workspaceModeHandler.clearAddItemModel();
        }

        if (success || canceled)
            finishDesktopAddModeWithoutAddItem(canceled);
    }

    /**
     * Ends the session without placing anything new. It closes the popup (cancel or dismiss),
     * returns all apps to Idle, restores panel selection only on cancel, clears the model and
     * releases any reserved widget id. After a successful add, panel selection is instead left to
     * the delayed restore message so the entry animations can play on the live desktop.
     */
    private void finishDesktopAddModeWithoutAddItem(boolean canceled) {
        if (itemAddPopup != null) {
            if (canceled)
                itemAddPopup.cancel();
            else
                itemAddPopup.dismiss();
            // The reference is dropped so that backToAddPopup and hideAddPopup have nothing to act
            // on once the session is over.
            itemAddPopup = null;
        }
        if (isModelLoaded && allAppsManager.getState() == AllAppsManager.AllAppsState.Editing)
            allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
        addPopupHideRequested = false;

        if (canceled && workspaceModeHandler.isPanelSelectionModeEnabled())
            workspaceModeHandler.restorePanelSelectionMode();
        workspaceModeHandler.clearAddItemModel();
        // Releases a widget id that was bound by the pre-Jelly Bean picker but never placed; a
        // placed widget has already had its id marked -1 and is kept.
        removeUnusedAppWidget();

        // Reports that the user is back on the home screen to analytics.
        UserEventTrackingHelper.pushAppView(context, "Homescreen");
    }

    /**
     * Places the model on its selected panel if every item fits, and returns true only when app
     * items were added synchronously.
     */
    private boolean tryStoreItemAndStartShow(AddItemModel newItemModel) {
        boolean success = false;
        DesktopView desktopView = workspaceView.getDesktopView();
        // The panel view is looked up as a child of the desktop view at the stored page index.
        DesktopPanelView panelView = (DesktopPanelView) desktopView.getChildAt(newItemModel.getSelectedDesktopPanelIndex());
        // Spans are always computed at full size; the scale parameter of the helpers stays at 1.
        float desktopScale = 1.0f;

        // The fit test runs on a scratch copy of the occupancy grid before anything is changed, so
        // a selection is placed either completely or not at all.
        if (testAddItemsAvailable(newItemModel, panelView, desktopScale) == true) {
            doingAddProcess = true;
            // App items take precedence; the widget info is used only when the model has no app
            // items.
            if (!newItemModel.getAppItems().isEmpty()) {
                addAppItemToPanel(newItemModel, panelView, desktopScale);
            } else if (newItemModel.getAppwidgetProviderInfo() != null) {
                addAppWidgetItemToPanel(newItemModel, panelView, desktopScale);
                // Widget binding finishes in a callback, so doingAddProcess stays true until that
                // callback clears it, and false is returned so the caller does not tear down yet.
                return success;
            }
            doingAddProcess = false;
            success = true;
        } else {
            // Nothing is placed and the session stays open when the panel lacks room.
            if (notEnoughSpaceToast == null)
                notEnoughSpaceToast = BuzzToast.makeText(context, R.string.not_enough_space, Toast.LENGTH_SHORT);
            notEnoughSpaceToast.show();
        }

        return success;
    }

    /**
     * Pops the view in from zero scale after the given delay; used when the item has no preview
     * rectangle to fly from.
     */
    private void animateItemShowingInPlace(final View v, long delay) {
        v.setScaleX(0);
        v.setScaleY(0);
        v.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(delay)
                .start();
    }

    /**
     * Makes the new view appear to fly from where its preview sat in the popup. The view is
     * hidden, then once it has a visible on-screen rectangle it is offset by the difference of the
     * two centres and animated back to zero. Example: preview centre (100,800), view centre
     * (300,200) gives a start offset of (-200,600).
     */
    private void animateItemShowingFromPreview(final View v, final Rect originGlobalRect, final long delay) {
        v.setAlpha(0);
        final Rect viewRect = new Rect();

        Runnable showingAnimRunnable = new Runnable() {

            @Override
            public void run() {
                boolean result = v.getGlobalVisibleRect(viewRect);
                // A freshly added view may not be laid out yet, so the runnable posts itself again
                // every 30 ms until a visible global rect is available.
                if (result == false) {
                    handler.postDelayed(this, 30);
                } else {
                    int x = originGlobalRect.centerX() - viewRect.centerX();
                    int y = originGlobalRect.centerY() - viewRect.centerY();

                    // The view is shown only after the offset is known, so it never flashes in its
                    // final cell first.
                    v.setAlpha(1);
                    v.setTranslationX(x);
                    v.setTranslationY(y);
                    v.animate()
                            .translationX(0)
                            .translationY(0)
                            .setStartDelay(delay)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The view's property animator is shared by later animate()
                                    // calls, so its listener and start delay are cleared once the
                                    // fly-in ends.
                                    v.animate().setListener(null).setStartDelay(0);
                                }
                            })
                            .start();
                }
            }
        };
        showingAnimRunnable.run();
    }

    /**
     * Saves any new panels, then places each item, turning picked applications into new shortcut
     * items, and staggers the entry animations by 50 ms. Example: three items start at 0, 50 and
     * 100 ms; the total becomes 150 ms, and with the extra 250 ms the restore message fires at 400
     * ms.
     */
    private void addAppItemToPanel(AddItemModel newItemModel, DesktopPanelView panelView, float scale) {
        List<AbsItem> itemList = newItemModel.getAppItems();
        CellItem addedItem;
        long firstItemId = -1;
        int[] spanXY = new int[2];
        long itemDelay = 50L;
        long curDelay = 0L;

        // Panels created during selection join the desktop model before any item is stored on
        // them.
        saveNewPanels(newItemModel, workspaceView.getDesktopView());

        for (AbsItem item : itemList) {
            if (item instanceof ApplicationItem) {
                ApplicationItem appItem = (ApplicationItem) item;
                // An application from the all-apps list is never put on the desktop itself; a new
                // ShortcutItem carries its application data instead.
                ShortcutItem shortcutItem = new ShortcutItem();
                shortcutItem.setApplicationData(appItem.getApplicationData());
                addedItem = shortcutItem;
            } else {
                // Folders and shortcuts built by the other tabs are already cell items and are
                // placed as they are.
                addedItem = (CellItem) item;
            }

            if (addedItem != null) {
                // Every app item is a square of the icon size, so the span is the same on every
                // pass.
                getSpanOfItem(panelView, scale, spanXY);
                View itemView = addItemOnDesktop(addedItem, panelView, spanXY[0], spanXY[1]);

                // The first placed item's id is kept for the icon-style snack bar below.
                if (firstItemId == -1)
                    firstItemId = addedItem.getId();

                // Preview rectangles are keyed by the item the user picked, not by the wrapping
                // shortcut, so the original item is used for the lookup.
                Rect originGlobalRect = newItemModel.getItemPreviewRect(item);
                if (originGlobalRect == null)
                    animateItemShowingInPlace(itemView, curDelay);
                else
                    animateItemShowingFromPreview(itemView, originGlobalRect, curDelay);

                curDelay += itemDelay;
            }
        }

        curDelay += DELAY_MSG_ITEM_ADD_SUCCESS_RESTORE_DESKTOP_ANIM;
        Message msg = Message.obtain(handler, MSG_START_RESTORE);
        handler.sendMessageDelayed(msg, curDelay);

        // The snack bar is reserved only when exactly one item was added, but the analytics event
        // is sent with the item count for any size.
        if (LauncherApplication.getInstance().getControllerLoader().createIconStyleSnackBarPolicy().allowAddAppsByHomeMenu()) {
            int addedAppCount = itemList.size();
            int panelIndex = newItemModel.getSelectedDesktopPanelIndex();

            if (addedAppCount == 1)
                SnackBarController.reserveIconChangeSnackBar(context, panelIndex, addedAppCount > 1, firstItemId);

            UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "addapps_home", String.valueOf(addedAppCount));
        }
    }

    /**
     * Binds the chosen widget provider and places the widget once the bind succeeds. Built-in
     * providers and devices on Jelly Bean or later bind through the manager. Older devices already
     * bound the widget in the system picker, so the stored id is passed straight to the success
     * callback.
     */
    private void addAppWidgetItemToPanel(final AddItemModel newItemModel, final DesktopPanelView panelView, final float scale) {
        final LauncherAppWidgetProviderInfo providerInfo = newItemModel.getAppwidgetProviderInfo();
        LauncherAppWidgetManager.OnBindAppWidgetListenerAdapter bindListener = new LauncherAppWidgetManager.OnBindAppWidgetListenerAdapter() {
            @Override
            public void onBindSuccess(int appWidgetId, LauncherAppWidgetProviderInfo appWidget, int bindMethod) {
                // Clearing the guard here lets later commits through whether or not placement
                // succeeds.
                doingAddProcess = false;

                AppWidgetItem item = new AppWidgetItem(appWidgetId, appWidget.getProviderName(context));

                int[] spanXY = new int[2];
                // The span comes from the provider info captured when the model was made, not from
                // the info passed to the callback.
                getSpanOfAppWidget(providerInfo, panelView, scale, spanXY);

                // A fixed 100 ms entry delay; the restore message follows at 350 ms.
                long animDelay = 100L;
                // New panels are saved only after a successful bind, so a failed bind stores none
                // of them.
                saveNewPanels(newItemModel, workspaceView.getDesktopView());
                View itemView = addItemOnDesktop(item, panelView, spanXY[0], spanXY[1]);

                Rect originGlobalRect = newItemModel.getItemPreviewRect(appWidget);
                if (originGlobalRect != null)
                    animateItemShowingFromPreview(itemView, originGlobalRect, animDelay);
                else
                    animateItemShowingInPlace(itemView, animDelay);

                // Marks the bound id as placed so the teardown just below does not delete the
                // widget now on the desktop.
                bindedWidgetId = -1;
                Message msg = Message.obtain(handler, MSG_START_RESTORE);
                handler.sendMessageDelayed(msg, animDelay + DELAY_MSG_ITEM_ADD_SUCCESS_RESTORE_DESKTOP_ANIM);

                // Teardown as not canceled dismisses the popup normally, and panel selection is
                // left for the restore message.
                finishDesktopAddModeWithoutAddItem(false);
            }

            @Override
            public void onBindFailed(int bindMethod) {
                // On failure only the guard is cleared; the model and panel selection remain, so
                // the user can tap a panel and try again.
                doingAddProcess = false;
            }
        };

        // Built-in widgets are bound through the manager regardless of the SDK version.
        if (providerInfo instanceof AbsBuzzAppWidgetProviderInfo)
            launcherAppWidgetManager.bindAppWidget(activityResultTemplate, 3, appWidgetHost, providerInfo, true, bindListener);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            launcherAppWidgetManager.bindAppWidget(activityResultTemplate, 3, appWidgetHost, providerInfo, true, bindListener);
        else
            bindListener.onBindSuccess(bindedWidgetId, providerInfo, 1);
    }

    /**
     * Attaches every panel the model created during selection to the Desktop model held in the
     * desktop view's tag, and saves each.
     */
    private void saveNewPanels(AddItemModel newItemModel, DesktopView desktopView) {
        Desktop desktop = (Desktop) desktopView.getTag();
        for (Panel newPanel : newItemModel.getAddedPanels()) {
            desktop.addChild(newPanel);
            LauncherApplication.getInstance().getItemDao().save(newPanel);
        }
    }

    /**
     * Checks whether the model fits on the panel. App items are placed one by one on a scratch
     * grid and each placement is marked, so later items cannot reuse the same cells. A widget
     * needs one vacant block of its span on the real grid. Example: with two free 1x1 cells and
     * three apps, the third search fails and false is returned.
     */
    private boolean testAddItemsAvailable(AddItemModel newItemModel, DesktopPanelView desktopPanelView, float scale) {
        List<AbsItem> appItems = newItemModel.getAppItems();
        LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = newItemModel.launcherAppWidgetProviderInfo;
        int[] spanXY = new int[2];
        int[] cellXY = new int[2];

        if (!appItems.isEmpty()) {
            // Copying the real occupancy into a fresh grid keeps the live panel unchanged during
            // the simulation.
            boolean[][] testOccupiedCells = desktopPanelView.createOccupiedGrid();
            desktopPanelView.copyOccupiedTo(testOccupiedCells);

            for (AbsItem item : appItems) {
                getSpanOfItem(desktopPanelView, scale, spanXY);
                if (desktopPanelView.findEmptyCell(spanXY[0], spanXY[1], cellXY, testOccupiedCells))
                    desktopPanelView.markCells(cellXY[0], cellXY[1], spanXY[0], spanXY[1], testOccupiedCells, true);
                else
                    return false;
            }

            return true;
        } else if (launcherAppWidgetProviderInfo != null) {
            getSpanOfAppWidget(launcherAppWidgetProviderInfo, desktopPanelView, scale, spanXY);
            if (desktopPanelView.findVacantCell(spanXY[0], spanXY[1], cellXY))
                return true;
        }

        // Reached when the model holds neither apps nor a widget, or when the widget's span does
        // not fit anywhere.
        return false;
    }

    /**
     * Converts a provider's minimum size into a cell span through the widget manager, then clamps
     * it to the panel grid. Example: a widget needing five columns on a four-column panel gets a
     * span of four.
     */
    private void getSpanOfAppWidget(LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo, DesktopPanelView panelView, float scale, int[] spanXY) {
        int w = (int) (launcherAppWidgetProviderInfo.getMinWidth(context) * scale);
        int h = (int) (launcherAppWidgetProviderInfo.getMinHeight(context) * scale);

        spanXY[0] = launcherAppWidgetManager.getWidgetSpanX(w, panelView.getCellWidth());
        spanXY[1] = launcherAppWidgetManager.getWidgetSpanY(h, panelView.getCellHeight());

        int maxSpanX = panelView.getNumXCells();
        int maxSpanY = panelView.getNumYCells();

        if (spanXY[0] > maxSpanX)
            spanXY[0] = maxSpanX;
        if (spanXY[1] > maxSpanY)
            spanXY[1] = maxSpanY;
    }

    /**
     * Writes into spanXY the span of a square icon-sized item, as computed by the panel.
     */
    private void getSpanOfItem(DesktopPanelView panelView, float scale, int[] spanXY) {
        int w = (int) (appIconSize * scale);
        int h = w;
        panelView.getSpanForSize(w, h, 0, spanXY);
    }

    /**
     * Hides the popup during panel selection without ending the session. It slides out to the left
     * by the anchor width, and the show animator is set to slide back in for backToAddPopup. The
     * flag tells the dismiss listener this is not a finish.
     */
    private void hideAddPopup() {
        if (itemAddPopup != null) {
            // The anchor width is read from the popup as a PopupFrame; the slide distance is that
            // width.
            int w = ((PopupLayerView.PopupFrame) itemAddPopup).anchorView.getWidth();
            ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(null, View.TRANSLATION_X, -w, 0);
            itemAddPopup.setOnShowAnimator(transXAnimator);
            transXAnimator = ObjectAnimator.ofFloat(null, View.TRANSLATION_X, 0, -w);
            itemAddPopup.setOnDismissAnimator(transXAnimator);
            itemAddPopup.dismiss();
        }
        // All apps leave the Editing state while the user picks a panel.
        if (isModelLoaded && allAppsManager.getState() == AllAppsManager.AllAppsState.Editing)
            allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
        addPopupHideRequested = true;
    }

    /**
     * Puts one item into the first vacant block of the given span on the real panel. It updates
     * the item's rect, adds it to the panel model, saves it and any container children, adds its
     * view and registers it with the info badge controller. Returns the new view, or null for a
     * null item or when no block is free.
     */
    private View addItemOnDesktop(CellItem item, DesktopPanelView panelView, int spanX, int spanY) {
        if (item != null) {
            int[] cellXY = new int[2];
            Panel panel = (Panel) panelView.getTag();

            if (panelView.findVacantCell(spanX, spanY, cellXY)) {
                // A new CellRect is built from the item's rect, moved and resized, then set on the
                // item.
                CellRect cellRect = new CellRect(item.getCellRect());
                cellRect.moveTo(cellXY[0], cellXY[1]);
                cellRect.resize(spanX, spanY);

                item.setCellRect(cellRect);
                panel.addChild(item);
                LauncherApplication.getInstance().getItemDao().save(item);
                // Children of a container such as a folder are saved too, so its contents are
                // stored along with it.
                if (item instanceof ItemContainer) {
                    ItemContainer container = (ItemContainer) item;
                    for (AbsItem child : container.children())
                        LauncherApplication.getInstance().getItemDao().save(child);
                }

                View view = workspaceView.getDesktopView().createItemView(item);
                panelView.addView(view);
                InfoBadgeViewModelController infoBadgeController = LauncherApplication.getInstance().getInfoBadgeViewModelController();
                // For a folder the badge controller receives its children rather than the folder.
                if (item instanceof Folder) {
                    Folder folder = (Folder) item;
                    infoBadgeController.addItem(InfoBadgeViewModelController.ContainerType.getItemContainerType(item), folder.children());
                    return view;
                }

                infoBadgeController.addItem(InfoBadgeViewModelController.ContainerType.getItemContainerType(item), item);
                return view;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Opens the full add popup with four tabs in the order App, Widget, New folder, Shortcut, kept
     * by the LinkedHashMap. The widget tab is built in panel-selection mode, so a widget pick
     * waits for the user to choose a page.
     */
    public void addAppWidgetInPopupDefault() {
        Map<ViewPagerTap.TapItem, View> contentViews = new LinkedHashMap<ViewPagerTap.TapItem, View>();
        DesktopPanelView panelView = workspaceView.getDesktopView().getCurrentPageView();
        View widgetView = addWidgetView(panelView, null, null, true);

        contentViews.put(ViewPagerTap.TapItem.APP, addAppView(true));
        contentViews.put(ViewPagerTap.TapItem.WIDGET, widgetView);
        contentViews.put(ViewPagerTap.TapItem.NEW_FOLDER, addMakeFolderView());
        contentViews.put(ViewPagerTap.TapItem.SHORTCUT, addShortcutView());

        addAppWidgetInPopup(contentViews);

        UserEventTrackingHelper.pushAppView(context, "Addapps");
    }

    /**
     * Builds the app tab. OK converts the checked entries into items, hides the popup and starts
     * panel selection with them; the other button cancels the session. If all apps are not loaded
     * yet, a loading indicator is shown and the adapter is filled once loading completes.
     */
    private View addAppView(boolean isMultiSelect) {
        final AddItemModel addItemModel = new AddItemModel();
        List<? extends AbsItem> items = null;

        // Items stay null until the all-apps model has been set; the load callback below fills
        // them in later.
        if (allApps != null)
            items = allApps.getAllApplicationItems();

        final AddAppAdapter adapter = new AddAppAdapter(context, items, isMultiSelect);
        AddEditViewMaker.ButtonClickListener btnClickListener = new AddEditViewMaker.ButtonClickListener() {
            @Override
            public void onClick(View v, boolean isOkButton) {
                if (isOkButton) {
                    List<AbsItem> itemList = adapter.getConvertCheckedAbsItem();
                    addItemModel.setAppItems(itemList);
                    hideAddPopup();
                    workspaceModeHandler.startPanelSelectionMode(addItemModel, panelClickListener);
                } else {
                    finishDesktopAddMode(true);
                }
            }
        };

        View view = AddEditViewMaker.createAppView(context,
                adapter,
                isMultiSelect,
                false,
                btnClickListener,
                null);

        if (allApps == null) {
            final LoadBalanceFixedGridAdapterView gridView = (LoadBalanceFixedGridAdapterView) view.findViewById(R.id.grid_adapter_view);
            gridView.showLoadingIndicator();
            gridView.markPreDataNotLoaded();
            final AllAppsManager.AllAppsLoadProgressManager allAppsLoadProgressManager = allAppsManager.getAllAppsLoadProgressManager();
            AllAppsManager.AllAppsLoadProgressCallback allAppsProgressCallback = new AllAppsManager.AllAppsLoadProgressCallback() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoadProgressUpdate(int current, int max) {
                    // Loading progress is copied straight into the grid view's fields.
                    gridView.progress = current;
                    gridView.maxProgress = max;
                }

                @Override
                public void onLoadComplete() {
                    gridView.markPreDataLoaded();
                    // The callback unregisters itself, so it fills the adapter only once.
                    allAppsLoadProgressManager.unregisterAllAppsLoadProgressCallback(this);
                    // Reads the allApps field when loading finishes, so setAllApps must have been
                    // called by then.
                    adapter.setItems(allApps.getAllApplicationItems());
                    adapter.notifyDataSetChanged();
                }
            };
            allAppsManager.getAllAppsLoadProgressManager().registerAllAppsLoadProgressCallback(allAppsProgressCallback);
        }

        return view;
    }

    /**
     * Builds the new-folder tab. Row 0 is a placeholder Folder followed by every app. Tapping the
     * placeholder with nothing checked places an empty folder. Checking apps disables the
     * placeholder, and OK then builds a folder of shortcuts to the checked apps.
     */
    private View addMakeFolderView() {
        final AddItemModel addItemModel = new AddItemModel();

        List<AbsItem> items = null;
        if (allApps != null) {
            items = new ArrayList<AbsItem>();
            Folder folder = new Folder();
            folder.setTitle(context.getString(R.string.new_folder));
            folder.setBgIcon(IconUtils.defaultFolderBgIcon());
            items.add(folder);
            items.addAll(allApps.getAllApplicationItems());
        }

        final AddAppAdapter adapter = new AddAppAdapter(context, items, true);
        adapter.setAddAppViewDelegator(new AddAppAdapter.AddAppViewDelegator() {
            @Override
            public View getViewDelegated(int position, View convertView) {
                SearchItem<AbsItem> item = adapter.getItem(position);
                View emFolderView = null;
                // Only row 0 is drawn by this delegate, from the new-folder layout; other
                // positions get null from here.
                if (position == 0) {
                    emFolderView = LayoutInflater.from(context).inflate(R.layout.add_popup_item_new_folder, null);
                    // The empty-folder row is enabled only while no apps are checked.
                    emFolderView.findViewById(R.id.folder_image).setEnabled(adapter.getCheckedItems().size() == 0);
                    emFolderView.findViewById(R.id.label).setEnabled(adapter.getCheckedItems().size() == 0);
                    // The row last inflated is kept in a field so the check listener can toggle it
                    // later.
                    emptyFolderView = emFolderView;
                }

                return emFolderView;
            }

            @Override
            public boolean onItemClickDelegated(View v, int position) {
                SearchItem<AbsItem> item = adapter.getItem(position);
                // The enabled state of the row doubles as the rule: a disabled row means apps are
                // checked, so an empty folder is refused with a toast.
                if (item.getItem() instanceof Folder) {
                    if (!v.findViewById(R.id.folder_image).isEnabled())
                        LauncherUtils.showToast(context, R.string.toast_msg_failed_to_create_empty_folder);
                    else {
                        addItemModel.setAppItem(item.getItem());
                        hideAddPopup();
                        workspaceModeHandler.startPanelSelectionMode(addItemModel, panelClickListener);
                    }
                    // Returns true for the folder row and false for every other row.
                    return true;
                }
                return false;
            }

            @Override
            public int getAdditionalViewType(int position) {
                // Row 0 gets the extra view type 0, and -1 marks the rest; exactly one extra type
                // is declared.
                return position == 0 ? 0 : -1;
            }

            @Override
            public int getAdditionalViewTypeCount() {
                return 1;
            }
        });
        adapter.setOnItemCheckChangedListener(new AddAppAdapter.ItemCheckChangedListener() {
            @Override
            public void onItemCheckChanged(AddAppAdapter adapter) {
                if (emptyFolderView != null) {
                    emptyFolderView.findViewById(R.id.folder_image).setEnabled(adapter.getCheckedItems().size() == 0);
                    emptyFolderView.findViewById(R.id.label).setEnabled(adapter.getCheckedItems().size() == 0);
                }
            }
        });
        adapter.setIsCheckedLimit(true);
        if (items != null) {
            // The placeholder is kept out of search results and forced to stay first.
            adapter.getItem(0).setSearchable(false);
            adapter.getItem(0).setForcedOrder(0);
        }

        View view = AddEditViewMaker.createAppView(context,
                adapter,
                true,
                true,
                new AddEditViewMaker.ButtonClickListener() {
                    @Override
                    public void onClick(View v, boolean isOkButton) {
                        if (isOkButton) {
                            // OK builds a fresh folder rather than reusing the placeholder; each
                            // checked app becomes a shortcut child with the app title as its
                            // original title.
                            Folder folder = new Folder();
                            folder.setTitle(context.getString(R.string.folder));
                            folder.setBgIcon(IconUtils.defaultFolderBgIcon());
                            for (AbsItem child : adapter.getConvertCheckedAbsItem()) {
                                // Each checked entry is cast to ApplicationItem, so only
                                // applications may appear in this list.
                                ApplicationItem appItem = (ApplicationItem) child;
                                ShortcutItem shortcutItem = new ShortcutItem();
                                shortcutItem.setApplicationData(appItem.getApplicationData());
                                shortcutItem.setOriginalTitle(appItem.getTitle());
                                folder.addChild(shortcutItem);
                            }

                            addItemModel.setAppItem(folder);
                            hideAddPopup();
                            workspaceModeHandler.startPanelSelectionMode(addItemModel, panelClickListener);
                        } else {
                            finishDesktopAddMode(true);
                        }
                    }
                },
                null);

        if (allApps == null) {
            final LoadBalanceFixedGridAdapterView gridView = (LoadBalanceFixedGridAdapterView) view.findViewById(R.id.grid_adapter_view);
            gridView.showLoadingIndicator();
            gridView.markPreDataNotLoaded();
            final AllAppsManager.AllAppsLoadProgressManager allAppsLoadProgressManager = allAppsManager.getAllAppsLoadProgressManager();
            AllAppsManager.AllAppsLoadProgressCallback allAppsProgressCallback = new AllAppsManager.AllAppsLoadProgressCallback() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoadProgressUpdate(int current, int max) {
                    gridView.progress = current;
                    gridView.maxProgress = max;
                }

                @Override
                public void onLoadComplete() {
                    gridView.markPreDataLoaded();
                    allAppsLoadProgressManager.unregisterAllAppsLoadProgressCallback(this);
                    // After a deferred load the list is rebuilt with a placeholder folder inserted
                    // at index 0, mirroring the immediate path.
                    List<AbsItem> items = new ArrayList<AbsItem>();
                    items.addAll(allApps.getAllApplicationItems());
                    Folder folder = new Folder();
                    folder.setTitle(context.getString(R.string.folder));
                    folder.setBgIcon(IconUtils.defaultFolderBgIcon());
                    items.add(0, folder);
                    adapter.setItems(items);
                    adapter.getOriginItem(0).setSearchable(false);
                    adapter.getOriginItem(0).setForcedOrder(0);
                    adapter.notifyDataSetChanged();
                }
            };
            allAppsManager.getAllAppsLoadProgressManager().registerAllAppsLoadProgressCallback(allAppsProgressCallback);
        }

        return view;
    }

    /**
     * Builds the shortcut tab. Its OK button does nothing; a row tap asks the adapter to create a
     * shortcut, and a non-null result hides the popup and starts panel selection. A null result
     * leaves the popup as it is.
     */
    private View addShortcutView() {
        final AddItemModel addItemModel = new AddItemModel();
        final LauncherActionAndShortcutAdapter adapter = new LauncherActionAndShortcutAdapter(context, R.layout.add_popup_item, activityResultTemplate);
        return AddEditViewMaker.createShortcutView(context, adapter,
                new AddEditViewMaker.ButtonClickListener() {
                    @Override
                    public void onClick(View v, boolean isOkButton) {
                        if (!isOkButton) {
                            finishDesktopAddMode(true);
                        }
                    }
                },
                new FixedGridAdapterView.OnListItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        adapter.requestCreateShortcutItem(position, new LauncherActionAndShortcutAdapter.CreateItemResultCallback() {
                            @Override
                            public void onResult(ShortcutItem item) {
                                if (item != null) {
                                    addItemModel.setAppItem(item);
                                    hideAddPopup();
                                    workspaceModeHandler.startPanelSelectionMode(addItemModel, panelClickListener);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Builds a multi-select app list for changing the contents of an existing folder. OK saves the
     * folder, rearranges its children to match the checked apps and refreshes the folder's icon.
     * Both buttons end the session as canceled, since nothing is placed on a panel.
     */
    public View addEditFolderView(final Folder folder, final IconLabelView folderView) {
        final List<ApplicationItem> allAppsList = new ArrayList<ApplicationItem>();
        // The list starts empty and is filled below, either at once or when all apps finish
        // loading.
        final AddAppAdapter adapter = new AddAppAdapter(context, folder, allAppsList, true);
        adapter.setIsCheckedLimit(true);
        View addFolderView = AddEditViewMaker.createAppView(context,
                adapter,
                true,
                true,
                new AddEditViewMaker.ButtonClickListener() {
                    @Override
                    public void onClick(View v, boolean isOkButton) {
                        if (isOkButton) {

                            LauncherApplication.getInstance().getItemDao().save(folder);
                            FolderChildrenArrangeHelper helper = new FolderChildrenArrangeHelper();
                            helper.arrangeAbsItems(folder, adapter.getConvertCheckedAbsItem());

                            // Canceling closes the popup without committing any pending add model.
                            finishDesktopAddMode(true);

                            // Refresh the folder icon with its new children.
                            WorkspaceView.updateIconView(context.getApplicationContext(), workspaceView.getDisplayOptions(), folderView, false);

                        } else {
                            finishDesktopAddMode(true);
                        }
                    }
                },
                null);

        if (allApps == null) {
            final LoadBalanceFixedGridAdapterView gridView = (LoadBalanceFixedGridAdapterView) addFolderView.findViewById(R.id.grid_adapter_view);
            gridView.showLoadingIndicator();
            gridView.markPreDataNotLoaded();
            final AllAppsManager.AllAppsLoadProgressManager allAppsLoadProgressManager = allAppsManager.getAllAppsLoadProgressManager();
            AllAppsManager.AllAppsLoadProgressCallback allAppsProgressCallback = new AllAppsManager.AllAppsLoadProgressCallback() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoadProgressUpdate(int current, int max) {
                    gridView.progress = current;
                    gridView.maxProgress = max;
                }

                @Override
                public void onLoadComplete() {
                    gridView.markPreDataLoaded();
                    allAppsLoadProgressManager.unregisterAllAppsLoadProgressCallback(this);
                    adapter.setItems(allApps.getAllApplicationItems());
                    adapter.notifyDataSetChanged();
                }
            };
            allAppsManager.getAllAppsLoadProgressManager().registerAllAppsLoadProgressCallback(allAppsProgressCallback);

        } else {
            // With all apps already loaded, the adapter is filled at once.
            adapter.setItems(allApps.getAllApplicationItems());
            adapter.notifyDataSetChanged();
        }

        return addFolderView;
    }

    /**
     * Builds the widget tab. With showPanelSelection the chosen widget is stored in a model and
     * panel selection begins. Without it the widget is bound at once and replaces fakeItem and its
     * view in place, so fakeItem and itemView must be non-null in that mode.
     */
    public View addWidgetView(final DesktopPanelView desktopPanelView, final View itemView, final CellItem fakeItem, final boolean showPanelSelection) {
        final LauncherAppWidgetManager.OnBindAppWidgetListenerAdapter bindListener = new LauncherAppWidgetManager.OnBindAppWidgetListenerAdapter() {
            @Override
            public void onBindSuccess(int appWidgetId, LauncherAppWidgetProviderInfo appWidget, int bindMethod) {
                AppWidgetItem item = new AppWidgetItem(appWidgetId, appWidget.getProviderName(context));
                int spanX = 0;
                int spanY = 0;

                // The placeholder's span is used first; a zero in either direction falls back to
                // the provider's minimum size. Example: a 0x0 placeholder takes the span computed
                // from the widget's minimum width and height.
                if (fakeItem != null) {
                    spanX = fakeItem.getCellRect().getSpanX();
                    spanY = fakeItem.getCellRect().getSpanY();
                }

                if (spanX == 0 || spanY == 0) {
                    spanX = launcherAppWidgetManager.getWidgetSpanX(appWidget.getMinWidth(context), desktopPanelView.getCellWidth());
                    spanY = launcherAppWidgetManager.getWidgetSpanY(appWidget.getMinHeight(context), desktopPanelView.getCellHeight());
                }

                // Either way the span is clamped to the panel's grid.
                int maxSpanX = desktopPanelView.getNumXCells();
                int maxSpanY = desktopPanelView.getNumYCells();
                if (spanX > maxSpanX)
                    spanX = maxSpanX;
                if (spanY > maxSpanY)
                    spanY = maxSpanY;

                // The resized rect keeps the placeholder's position; fakeItem is dereferenced here
                // without a null check.
                CellRect spanRect = new CellRect(fakeItem.getCellRect());
                spanRect.resize(spanX, spanY);
                fakeItem.setCellRect(spanRect);

                addNewItemToParentWithView(itemView, item, fakeItem);
                // Canceling closes the popup and restores panel selection if it is active.
                finishDesktopAddMode(true);
            }

            @Override
            public void onBindFailed(int bindMethod) {
                finishDesktopAddMode(true);
            }
        };

        // A widget id reserved by an earlier abandoned pick is released before a new picker is
        // built.
        removeUnusedAppWidget();
        final AddItemModel addItemModel = new AddItemModel();

        View view;
        // Jelly Bean and later show an in-launcher grid of providers; older versions use the
        // system picker through pickAppWidget.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final AppWidgetsAdapter adapter = new AppWidgetsAdapter(context);
            adapter.refreshIfNeeded(false);
            view = AddEditViewMaker.createWidgetViewMoreThanJellyBean(context,
                    adapter,
                    new FixedGridAdapterView.OnListItemClickListener() {
                        // Tracks the open group popup, so taps on the main grid are ignored while
                        // a group's details are showing.
                        AppWidgetGroupDetailView curAppWidgetGroupDetailView;

                        @Override
                        public void onItemClick(View view, int position) {
                            final AppWidgetsAdapter.WidgetAdapterItem item = (AppWidgetsAdapter.WidgetAdapterItem) view.getTag();
                            // A package entry groups several widgets and opens a detail popup
                            // anchored at the tapped view; a single entry uses its widget at index
                            // 0 directly.
                            if (item.isPackage()) {
                                if (curAppWidgetGroupDetailView == null || !curAppWidgetGroupDetailView.isPopupShowing()) {
                                    final AppWidgetGroupDetailView appWidgetGroupDetailView = (AppWidgetGroupDetailView) LayoutInflater.from(context).inflate(R.layout.appwidget_group_detail, popupLayer, false);
                                    this.curAppWidgetGroupDetailView = appWidgetGroupDetailView;
                                    appWidgetGroupDetailView.setOnItemClickListener(new FixedGridAdapterView.OnListItemClickListener() {
                                        @Override
                                        public void onItemClick(View groupItemView, int position) {
                                            // The group popup is reset before the choice is acted
                                            // on.
                                            appWidgetGroupDetailView.resetPopup();
                                            final Drawable preview = item.getPreviewDrawable(position);
                                            final LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = item.getLauncherAppWidgetProviderInfo(position);
                                            if (showPanelSelection) {
                                                addItemModel.setAppWidgetInfos(preview, launcherAppWidgetProviderInfo);
                                                hideAddPopup();
                                                workspaceModeHandler.startPanelSelectionMode(addItemModel, panelClickListener);
                                            } else {
                                                launcherAppWidgetManager.bindAppWidget(activityResultTemplate, 3, appWidgetHost, launcherAppWidgetProviderInfo, true, bindListener);
                                            }
                                        }
                                    });
                                    appWidgetGroupDetailView.setPopupLayer(popupLayer);
                                    appWidgetGroupDetailView.showPopup(view, true);
                                }
                            } else {
                                if (curAppWidgetGroupDetailView == null || !curAppWidgetGroupDetailView.isPopupShowing()) {
                                    final Drawable preview = item.getPreviewDrawable(0);
                                    final LauncherAppWidgetProviderInfo providerInfo = item.getLauncherAppWidgetProviderInfo(0);

                                    if (showPanelSelection) {
                                        addItemModel.setAppWidgetInfos(preview, providerInfo);
                                        hideAddPopup();
                                        workspaceModeHandler.startPanelSelectionMode(addItemModel, panelClickListener);
                                    } else
                                        launcherAppWidgetManager.bindAppWidget(activityResultTemplate, 3, appWidgetHost, providerInfo, true, bindListener);
                                }
                            }
                        }
                    },
                    new AddEditViewMaker.ButtonClickListener() {
                        @Override
                        public void onClick(View v, boolean isOkButton) {
                            if (!isOkButton) {
                                finishDesktopAddMode(true);
                            }
                        }
                    });
        } else {
            view = AddEditViewMaker.createWidgetViewLessThanJellyBean(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showPanelSelection) {
                        // The system picker binds before any panel is chosen, so the id is kept in
                        // bindedWidgetId. It is deleted if the session ends unplaced, and reused
                        // by addAppWidgetItemToPanel on older versions.
                        LauncherAppWidgetManager.OnBindAppWidgetListenerAdapter preSelectBindListener = new LauncherAppWidgetManager.OnBindAppWidgetListenerAdapter() {
                            @Override
                            public void onBindSuccess(int appWidgetId, LauncherAppWidgetProviderInfo appWidget, int bindMethod) {
                                bindedWidgetId = appWidgetId;
                                Drawable preview = appWidget.getPreviewDrawable(context);
                                addItemModel.setAppWidgetInfos(preview, appWidget);
                                hideAddPopup();
                                workspaceModeHandler.startPanelSelectionMode(addItemModel, panelClickListener);
                            }

                            @Override
                            public void onBindFailed(int bindMethod) {
                                finishDesktopAddMode(true);
                            }
                        };
                        launcherAppWidgetManager.pickAppWidget(activityResultTemplate, 1, appWidgetHost, true, preSelectBindListener);
                    } else {
                        launcherAppWidgetManager.pickAppWidget(activityResultTemplate, 1, appWidgetHost, true, bindListener);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Deletes the reserved widget id only when it is positive; 0 means none and -1 means placed.
     */
    private void removeUnusedAppWidget() {
        if (bindedWidgetId > 0) {
            appWidgetHost.deleteAppWidgetId(bindedWidgetId);
            bindedWidgetId = 0;
        }
    }

    /**
     * Opens the add popup with a single tab.
     */
    public void addAppWidgetInPopup(ViewPagerTap.TapItem tapItem, View contentView) {
        Map<ViewPagerTap.TapItem, View> contentsView = new LinkedHashMap<ViewPagerTap.TapItem, View>();

        contentsView.put(tapItem, contentView);
        addAppWidgetInPopup(contentsView);
    }

    /**
     * Opens the add popup with one page per entry and one title view per entry. The pages are
     * attached only after the show animation ends.
     */
    public void addAppWidgetInPopup(final Map<ViewPagerTap.TapItem, View> contentViews) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final List<View> titleViewList = new ArrayList<View>();

        for (int i = 0; i < contentViews.size(); i++) {
            View titleView = layoutInflater.inflate(R.layout.pager_indicator_text_view, null);
            titleViewList.add(titleView);
        }

        final PagerContainerPopupView containerView = (PagerContainerPopupView) layoutInflater.inflate(R.layout.pager_container_popup_view, popupLayer, false);
        // With a single page the title strip is hidden.
        if (contentViews.size() == 1)
            containerView.setTitleVisibility(View.GONE);

        startDesktopAddMode(containerView, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                containerView.setupPages(contentViews, titleViewList);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Replaces a placeholder with newItem in both model and view. The placeholder's order and a
     * copy of its rect are taken before it is deleted. The new item is inserted at that order in
     * the same parent and saved, and its view takes the old view's index. itemView must have a
     * ViewGroup parent, and the model order is used as the child index.
     */
    public View addNewItemToParentWithView(View itemView, CellItem newItem, CellItem fakeItem) {
        ItemContainer parentItem = fakeItem.getParent();
        int index = fakeItem.getOrder();
        CellRect cr = new CellRect(fakeItem.getCellRect());

        newItem.setOrder(fakeItem.getOrder());
        newItem.setCellRect(cr);
        LauncherApplication.getInstance().deleteItem(fakeItem, appWidgetHost);

        parentItem.addChildAt(newItem, newItem.getOrder());
        LauncherApplication.getInstance().getItemDao().save(newItem);

        // Replacing one shortcut with another records the pair in the usage statistics.
        if (fakeItem instanceof ShortcutItem && newItem instanceof ShortcutItem)
            saveRelationStats((ShortcutItem) fakeItem, (ShortcutItem) newItem);

        ViewGroup parentView = (ViewGroup) itemView.getParent();
        parentView.removeView(itemView);
        View newView = getSuitableItemView(parentItem, newItem);
        parentView.addView(newView, index);

        return newView;
    }

    /**
     * Starts panel selection straight away for a known provider without opening the popup. It sets
     * the Editing state, clears the guard and releases a stale id first, the same way
     * startDesktopAddMode does.
     */
    public void addWidgetViewByAppWidgetInfo(LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo) {
        if (isModelLoaded)
            allAppsManager.setState(AllAppsManager.AllAppsState.Editing);

        doingAddProcess = false;

        removeUnusedAppWidget();
        final AddItemModel addItemModel = new AddItemModel();
        final Drawable preview = launcherAppWidgetProviderInfo.getPreviewDrawable(context);
        addItemModel.setAppWidgetInfos(preview, launcherAppWidgetProviderInfo);
        workspaceModeHandler.startPanelSelectionMode(addItemModel, panelClickListener);
    }

    /**
     * Containers whose parent is the Desktop get their view from the desktop view; all others get
     * it from the dock view.
     */
    private View getSuitableItemView(ItemContainer parent, AbsItem absItem) {
        View iconView;
        if (parent.getParent() instanceof Desktop) {
            iconView = workspaceView.getDesktopView().createItemView(absItem);

        } else {
            iconView = workspaceView.getDockView().createItemView(absItem);
        }

        return iconView;
    }

    /**
     * Records a switch from one app to another only when both component names and package names
     * are present and the packages differ. Example: replacing a shortcut with another from the
     * same package records nothing.
     */
    private void saveRelationStats(ShortcutItem fromItem, ShortcutItem toItem) {
        ComponentName fromCn = fromItem.getComponentName();
        ComponentName toCn = toItem.getComponentName();
        if (fromCn != null && toCn != null) {
            String fromPackageName = fromCn.getPackageName();
            String toPackageName = toCn.getPackageName();
            if (fromPackageName != null && toPackageName != null && !fromPackageName.equals(toPackageName)) {
                LauncherApplication.getInstance().getAppUsingStatsHelper().saveRelationStats(fromPackageName, toPackageName);
                LauncherApplication.getInstance().getAppChangeCountDao().addOrIncrement(fromCn, toCn);
            }
        }
    }

    /**
     * Ends the current add session as canceled.
     */
    public void cancelAddDesktopMode() {
        finishDesktopAddMode(true);
    }

    /**
     * Pending add request built by the popup tabs: either a list of items or a widget provider
     * with its preview. It also carries the panels created during selection, the target page and
     * the preview rectangles used for fly-in animations.
     */
    public static class AddItemModel {
        private List<AbsItem> addedAppItemList = new ArrayList<AbsItem>();

        private List<Panel> addedPanelList = new ArrayList<Panel>();

        /**
         * -1 until a commit sets it to the page current at that moment.
         */
        private int selectedDesktopPanelIndex = -1;

        /**
         * Keyed by the object the user picked (an app item or a provider info), which the placing
         * code looks up again to animate from the preview.
         */
        private Map<Object, Rect> itemPreviewRectMap = new HashMap<Object, Rect>();

        private Drawable appWidgetPreview;

        private LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo;

        public AddItemModel() {
        }

        public AddItemModel(AddItemModel other) {
            copyFrom(other);
        }

        public void addPanel(Panel panel) {
            addedPanelList.add(panel);
        }

        public List<Panel> getAddedPanels() {
            return addedPanelList;
        }

        /**
         * The list is refilled in place, so a list returned earlier by getAppItems sees the new
         * contents.
         */
        public void setAppItems(List<AbsItem> itemList) {
            addedAppItemList.clear();
            addedAppItemList.addAll(itemList);
        }

        public void setAppItem(AbsItem item) {
            addedAppItemList.clear();
            addedAppItemList.add(item);
        }

        public List<AbsItem> getAppItems() {
            return addedAppItemList;
        }

        public int getSelectedDesktopPanelIndex() {
            return selectedDesktopPanelIndex;
        }

        public void setSelectedDesktopPanelIndex(int selectedDesktopPanelIndex) {
            this.selectedDesktopPanelIndex = selectedDesktopPanelIndex;
        }

        public void addItemPreviewRect(Object item, Rect rect) {
            itemPreviewRectMap.put(item, rect);
        }

        public Rect getItemPreviewRect(Object item) {
            return itemPreviewRectMap.get(item);
        }

        /**
         * Makes a shallow copy: the lists and map are refilled, but items, panels, rectangles, the
         * drawable and the provider info are shared with the other model.
         */
        public void copyFrom(AddItemModel other) {
            addedAppItemList.clear();
            addedAppItemList.addAll(other.addedAppItemList);

            addedPanelList.clear();
            addedPanelList.addAll(other.addedPanelList);

            setSelectedDesktopPanelIndex(other.getSelectedDesktopPanelIndex());
            itemPreviewRectMap.clear();
            itemPreviewRectMap.putAll(other.itemPreviewRectMap);

            appWidgetPreview = other.appWidgetPreview;
            launcherAppWidgetProviderInfo = other.launcherAppWidgetProviderInfo;
        }

        public Drawable getAppWidgetPreview() {
            return appWidgetPreview;
        }

        public void setAppWidgetInfos(Drawable appWidgetPreview, LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo) {
            this.appWidgetPreview = appWidgetPreview;
            this.launcherAppWidgetProviderInfo = launcherAppWidgetProviderInfo;
        }

        public LauncherAppWidgetProviderInfo getAppwidgetProviderInfo() {
            return launcherAppWidgetProviderInfo;
        }
    }

    /**
     * Callback contract for a widget bind outcome; success carries the new item with a request
     * code and display state, and failure carries nothing.
     */
    public interface OnNewWidgetBindListener {
        void onBindComplete(AppWidgetItem appWidgetItem, int requestCode, int displayState);
        void onBindFailed();
    }

}
