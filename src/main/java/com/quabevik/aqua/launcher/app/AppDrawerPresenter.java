/*
 * Presents the app drawer's widget chooser and add popup, and places apps, folders, shortcuts,
 * panels and widgets onto desktop panels once the user has picked a target. A tap in the chooser
 * either starts panel selection on dragController with a DropRequest, or binds the widget first
 * and then starts panel selection from the bind result. tryPlaceAdd later collects that request,
 * checks room with hasSpaceFor, and hands items to addItemsToDesktop and placeItemOnPanel or
 * widgets to addWidgetToDesktop and bindWidget. The methods share the addInProgress, popupView,
 * popupPending, handledDrop and editMode fields. The public collaborators (workspaceView,
 * dragController, popupLayer, allAppsManager and the widget objects) are not set by the
 * constructor and must be assigned before these methods run, because most use them without a null
 * check.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView;
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerPopupView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppWidgetGroupDetailView;
import com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter;
import com.quabevik.aqua.launcher.app.view.workspaceedit.ViewPagerTap;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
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
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import kotlin.jvm.functions.Function0;
import app.data.BooleanSlot;
import app.addeditview.support.ListEntry;
import logging.ErrorLogger;
import tracking.ItemAddTracker;
import app.quasalio.UltTracker;
import ui.ToastUtils;
import app.infobadge.ContainerBadgeTracker;
import app.widget.WidgetPicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.weltalin.android.ult.UltConst;

public class AppDrawerPresenter {

    /**
     * Carries one add request through panel selection: the items and panels to add, the page,
     * source rects for the fly-in animation, and, for a widget, its provider, id, texts and
     * preview.
     */
    public static class DropRequest {
        public List<AbsItem> items = new ArrayList<AbsItem>();
        public List<Panel> panels = new ArrayList<Panel>();

        /**
         * Stays -1 until tryPlaceAdd overwrites it with the desktop's current page.
         */
        public int targetPage = -1;
        /**
         * Keyed by the same AbsItem instances that are in items; addItemsToDesktop looks each item
         * up here, and an item with no rect gets the scale-in animation instead.
         */
        public Map<Object, Rect> rects = new HashMap<Object, Rect>();

        public LauncherAppWidgetProviderInfo providerInfo;
        /**
         * -1 means no widget id has been bound yet; tryPlaceAdd then binds before adding, and
         * saveWidgetId deletes nothing.
         */
        public int appWidgetId = -1;
        public String label;
        public String detail;

        public Drawable previewDrawable;
        public HashMap<String, String> options;

        public DropRequest() {
        }

        /**
         * Copies the lists and the rect map into this object's own containers, so adding or
         * removing entries on either request leaves the other unchanged. The items, Rects,
         * drawable, provider and the options map are shared by reference.
         */
        public DropRequest(DropRequest other) {
            items.clear();
            items.addAll(other.items);

            panels.clear();
            panels.addAll(other.panels);

            targetPage = other.targetPage;

            rects.clear();
            rects.putAll(other.rects);

            previewDrawable = other.previewDrawable;
            providerInfo = other.providerInfo;
            appWidgetId = other.appWidgetId;
            label = other.label;
            detail = other.detail;

            options = other.options;
        }
    }

    /**
     * A widget-list click listener that keeps the presenter it belongs to, for the listeners it
     * hands on.
     */
    public static abstract class OwnerHolder implements FixedGridAdapterView.OnListItemClickListener {
        public final AppDrawerPresenter presenter;

        public OwnerHolder(AppDrawerPresenter presenter) {
            this.presenter = presenter;
        }
    }

    /**
     * Set before use; tryPlaceAdd, startWidgetAdd and dismissPopupLayer call into dragController.
     */
    public Context context;
    public PanelSelectionController dragController;

    /**
     * Set true by animatePopupOut and reset false by dismissPopupLayer.
     */
    public boolean handledDrop = false;

    /**
     * Blocks a second tryPlaceAdd while a placement is running; cleared by addWidgetToDesktop,
     * startWidgetAdd and showPagerPopup.
     */
    public boolean addInProgress = false;
    /**
     * True from showPagerPopup until finishPendingAdd dismisses the popup.
     */
    public boolean popupPending;
    /**
     * When true, showing a popup moves allAppsManager to Editing and dismissing moves it back to
     * Idle.
     */
    public boolean editMode;

    public WorkspaceView workspaceView;
    public AllApps allApps;
    public PopupLayerView popupLayer;
    public PopupLayerView.Popup popupView;
    public LauncherAppWidgetHost appWidgetStore;
    public AppWidgetBinder appWidgetLauncher;
    public WidgetPicker widgetHost;
    public AllAppsManager allAppsManager;
    public int iconSize;

    /**
     * One listener, built around this presenter, is passed to every startPanelSelection call in
     * this class.
     */
    public final View.OnClickListener buttonClickListener = new PopupClickListener(this, 1);
    public Function0<kotlin.Unit> dismissCallback;

    /**
     * Posts the delayed message from addItemsToDesktop and the layout retries from
     * animateItemFrom, so both run on the thread that created this presenter.
     */
    public Handler handler = new Handler(new OwnerMessageCallback(this));

    public AppDrawerPresenter(Context context) {
        this.context = context;
        // Pixel size of the platform app icon; both hasSpaceFor and addItemsToDesktop ask a panel
        // for the span of this size, so the space check and the placement use the same span.
        iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    /**
     * Slides the popup out to the left by the anchor view's width (a 300 px anchor slides it from
     * 0 to -300) and begins its dismissal. popupView is left set here, unlike in
     * dismissPopupLayer. It also leaves the Editing state and marks the drop as handled.
     */
    public static void animatePopupOut(AppDrawerPresenter layout) {
        if (layout.popupView != null) {
            int distance = ((PopupLayerView.PopupFrame) layout.popupView).anchorView.getWidth();
            ObjectAnimator in = ObjectAnimator.ofFloat(null, View.TRANSLATION_X, -distance, 0);
            ((PopupLayerView.PopupFrame) layout.popupView).setInAnimator(in);
            ObjectAnimator out = ObjectAnimator.ofFloat(null, View.TRANSLATION_X, 0, -distance);
            ((PopupLayerView.PopupFrame) layout.popupView).setOutAnimator(out);
            ((PopupLayerView.PopupFrame) layout.popupView).startDismiss();
        }

        // Only an Editing state is reset to Idle, so any other state set elsewhere is kept.
        if (layout.editMode) {
            if (layout.allAppsManager.getState() == AllAppsManager.AllAppsState.Editing)
                layout.allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
        }

        layout.handledDrop = true;
    }

    /**
     * Adds the request's panels to the desktop model when savePref is true, then places each item
     * on the given panel with a staggered animation. Application items become new shortcuts that
     * share the app's data. Every other non-null item must be a CellItem, since it is cast. A null
     * entry gives a null item and is skipped.
     */
    public void addItemsToDesktop(DropRequest request, DesktopPanelView panel, boolean savePref) {
        List<AbsItem> items = request.items;
        int[] out = new int[2];

        if (savePref) {
            DesktopView desktop = workspaceView.getDesktopView();
            addPanelsToDesktop(request, desktop);
        }

        View itemView;
        long newItemId = -1;
        long startDelay = 0;
        // Ends up as the kind of the last app, folder or shortcut in the list; other cell items
        // leave it unchanged. A single tracking event with this kind is logged after the loop.
        UltConst.Slk slk = null;
        for (AbsItem itemObj : items) {
            CellItem item;

            if (itemObj instanceof ApplicationItem) {
                ApplicationItem ai = (ApplicationItem)itemObj;
                ShortcutItem si = new ShortcutItem();
                item = si;

                si.setApplicationData(ai.getApplicationData());
                // Themed display options switch icons to centre-inside scaling; without them icons
                // keep a fixed scale.
                si.setScaleMode(hasDisplayOptions() ? IconLabelView.IconScaleMode.CENTER_INSIDE.name() : IconLabelView.IconScaleMode.FIXED.name());

                slk = UltConst.Slk.APP;
            } else {
                item = (CellItem)itemObj;
                if (item instanceof Folder) {
                    ((Folder) item).setScaleMode(hasDisplayOptions() ? IconLabelView.IconScaleMode.CENTER_INSIDE.name() : IconLabelView.IconScaleMode.FIXED.name());
                    slk = UltConst.Slk.FOLDER;
                } else if (item instanceof ShortcutItem) {
                    ((ShortcutItem) item).setScaleMode(hasDisplayOptions() ? IconLabelView.IconScaleMode.CENTER_INSIDE.name() : IconLabelView.IconScaleMode.FIXED.name());
                    slk = UltConst.Slk.SHORTCUT;
                }
            }

            if (item == null)
                continue;

            // The span depends only on iconSize, so every item asks for the same number of cells.
            panel.getSpanForSize(iconSize, iconSize, 0, out);
            // Returns null when the panel has no vacant cell; both animation helpers return early
            // on a null view.
            itemView = placeItemOnPanel(item, panel, out[0], out[1], savePref);
            if (newItemId == -1)
                newItemId = item.getId();

            // Looked up with the original request object, not the new shortcut, because the rects
            // are keyed by the request's items.
            Rect rect = request.rects.get(itemObj);
            if (rect == null)
                animateItemScaleIn(itemView, startDelay);
            else {
                animateItemFrom(itemView, rect, startDelay);
            }
            // Staggers the items by 50 ms: three items start at 0, 50 and 100 ms, leaving
            // startDelay at 150.
            startDelay += 50;
        }

        if (savePref) {
            // Message 1 is handled by OwnerMessageCallback 250 ms after the last item's start
            // delay; with three items it arrives after 400 ms.
            Message message = Message.obtain(handler, 1);
            handler.sendMessageDelayed(message, startDelay + 250);
            if (slk != null) {
                UltTracker.logEventSlk(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.ADD_ITEM_TO_HOMESCREEN, UltConst.Key.H_AI_MNU, slk);
            }
        }
    }

    /**
     * Builds and shows the add popup: one indicator view per pager entry, a popup view whose title
     * is hidden when there is only one pager, a dim background, and scale-and-fade animations in
     * both directions. PopupAnimatorListener receives the pagers and indicators through the
     * frame's show-animation listener. The popup is marked pending and any earlier add flag is
     * cleared.
     */
    public void showPagerPopup(Map<ViewPagerTap.TapItem, View> pagers) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final ArrayList<View> indicators = new ArrayList<View>();
        for (int i = 0; i < pagers.size(); i++) {
            indicators.add(inflater.inflate(R.layout.pager_indicator_text_view, null));
        }

        // Inflated with popupLayer as parent so it gets that layout's params, but not attached;
        // createPopup adds it.
        final PagerContainerPopupView popupView = (PagerContainerPopupView) inflater.inflate(R.layout.pager_container_popup_view, popupLayer, false);
        if (pagers.size() == 1) {
            popupView.setTitleVisibility(View.GONE);
        }

        PopupAnimatorListener showAnimatorListener = new PopupAnimatorListener(this, popupView, pagers, indicators);

        if (editMode) {
            allAppsManager.setState(AllAppsManager.AllAppsState.Editing);
        }
        popupPending = true;
        addInProgress = false;
        // Replaces any popup already held in this field.
        this.popupView = popupLayer.createPopup(popupView);

        int backgroundColor = context.getResources().getColor(R.color.bg_simple_dim_window_background);
        ((PopupLayerView.PopupFrame) this.popupView).setBackgroundColor(backgroundColor);
        ((PopupLayerView.PopupFrame) this.popupView).listeners.add(new PopupCallback(this, null));
        // Despite their names, these animators and the three out animators below scale the popup
        // between 0.8 and 1 while it fades in or out.
        final ObjectAnimator inTranslationXAnimator = ObjectAnimator.ofFloat(null, View.SCALE_X, 0.8f, 1f);
        final ObjectAnimator inTranslationYAnimator = ObjectAnimator.ofFloat(null, View.SCALE_Y, 0.8f, 1f);
        final ObjectAnimator inAlphaAnimator = ObjectAnimator.ofFloat(null, View.ALPHA, 0f, 1f);
        AnimatorSet inAnimator = new AnimatorSet();
        inAnimator.playTogether(inTranslationXAnimator, inTranslationYAnimator, inAlphaAnimator);
        PopupLayerView.PopupFrame inFrame = (PopupLayerView.PopupFrame) this.popupView;
        inFrame.inAnimator = inAnimator;
        inAnimator.addListener(inFrame.new ShowAnimationListener(showAnimatorListener));

        final ObjectAnimator outTranslationXAnimator = ObjectAnimator.ofFloat(null, View.SCALE_X, 1f, 0.8f);
        final ObjectAnimator outTranslationYAnimator = ObjectAnimator.ofFloat(null, View.SCALE_Y, 1f, 0.8f);
        final ObjectAnimator outAlphaAnimator = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 0f);
        AnimatorSet outAnimator = new AnimatorSet();
        outAnimator.playTogether(outTranslationXAnimator, outTranslationYAnimator, outAlphaAnimator);
        PopupLayerView.PopupFrame outFrame = (PopupLayerView.PopupFrame) this.popupView;
        outFrame.outAnimator = outAnimator;
        outAnimator.addListener(outFrame.new DismissAnimationListener((Animator.AnimatorListener) null));

        PopupLayerView.PopupFrame frame = (PopupLayerView.PopupFrame) this.popupView;
        frame.outsideTouchMode = 1;
        frame.show();
    }

    /**
     * Clears addInProgress, then hands the widget to AddWidgetTask as a new AppWidgetItem with the
     * given id and the provider's name. providerInfo must not be null.
     */
    public final void addWidgetToDesktop(final DropRequest request, final DesktopPanelView panel, final int appWidgetId, final LauncherAppWidgetProviderInfo providerInfo) {
        addInProgress = false;
        final AppWidgetItem appWidgetItem = new AppWidgetItem(appWidgetId, providerInfo.getProviderName(context));
        new AddWidgetTask(this, providerInfo, panel, appWidgetId, request, appWidgetItem).addWidget();
    }

    /**
     * Places one item on the panel's model and view, or returns null with nothing changed when no
     * vacant cell of spanX by spanY exists. The panel's tag must be a Panel. With persist, the
     * item and, for a container, each of its children are saved.
     */
    public final View placeItemOnPanel(CellItem item, DesktopPanelView panel, int spanX, int spanY, boolean persist) {
        if (item == null)
            return null;

        int[] out = new int[2];
        AbsItemContainer parent = (Panel)panel.getTag();

        if (panel.findVacantCell(spanX, spanY, out)) {
            // Works on a copy of the item's rect, moves it to the vacant cell and resizes it to
            // the span before storing it back.
            CellRect cellRect = new CellRect(item.getCellRect());
            cellRect.moveTo(out[0], out[1]);
            cellRect.resize(spanX, spanY);
            item.setCellRect(cellRect);
            parent.addChild(item);

            if (persist) {
                LauncherApplication.getAppInstance().getItemDao().save(item);
            }
            if (item instanceof ItemContainer) {
                for (AbsItem it : ((ItemContainer)item).children()) {
                    if (persist) {
                        LauncherApplication.getAppInstance().getItemDao().save(it);
                    }
                }
            }

            View view = workspaceView.getDesktopView().createItemView(item);
            // A NullPointerException from addView is reported with a snackbar and logged, and null
            // is returned; by then the item is already in the model and, with persist, saved.
            try {
                panel.addView(view);
            } catch (NullPointerException e) {
                ToastUtils.showSnackbar(workspaceView, R.string.message_snackbar_widget_cannot_place);
                ErrorLogger.logException(e);
                return null;
            }

            ContainerBadgeTracker badgeTracker = LauncherApplication.getAppInstance().containerBadgeTracker;
            // A folder registers its children with the badge tracker; any other item registers
            // itself and schedules a refresh.
            if (item instanceof Folder) {
                Folder folder = (Folder) item;
                badgeTracker.addItems(ContainerType.getItemContainerType(item), folder.children());
            } else {
                badgeTracker.addItem(ContainerType.getItemContainerType(item), item);
                badgeTracker.scheduleRefresh();
            }

            return view;
        }

        return null;
    }

    /**
     * Builds and returns a page holding the widget grid; the caller shows it. With both targetView
     * and targetItem set, the chosen widget replaces that item in place. Otherwise applyToDesktop
     * decides whether a tap goes straight to panel selection, with binding deferred to
     * tryPlaceAdd, or binds first and starts panel selection from the bind result.
     */
    public View showWidgetChooser(final View targetView, final CellItem targetItem, final boolean applyToDesktop) {
        // Set true when a bind starts and cleared by both callbacks below, so a tap while a bind
        // is pending is ignored.
        final BooleanSlot addInProgressSlot = new BooleanSlot(1);
        final AppWidgetBinder.NoOpAppWidgetListener listener = new AppWidgetBinder.NoOpAppWidgetListener() {
            @Override
            public void onWidgetResult(int appWidgetId, LauncherAppWidgetProviderInfo providerInfo, int cellX, String label, String detail) {

                // Replacement path: the new widget takes the target's order and cells exactly,
                // rather than its own minimum span.
                if (targetView != null && targetItem != null) {
                    AppWidgetItem appWidgetItem = new AppWidgetItem(appWidgetId, providerInfo.getProviderName(context));

                    // Replace the target item with the new widget at the same position
                    ItemContainer parent = targetItem.getParent();
                    int targetPos = targetItem.getOrder();
                    CellRect targetCellRect = new CellRect(targetItem.getCellRect());

                    appWidgetItem.setOrder(targetItem.getOrder());
                    appWidgetItem.setCellRect(targetCellRect);

                    // The target is removed before the widget is inserted at its order, so that
                    // index refers to the slot the target held.
                    LauncherApplication.getAppInstance().removeItem(targetItem, appWidgetStore);
                    parent.addChildAt(appWidgetItem, appWidgetItem.getOrder());
                    LauncherApplication.getAppInstance().getItemDao().save(appWidgetItem);

                    // Runs only when both the target and the new item are shortcuts; it records
                    // usage stats when the two packages differ.
                    if (targetItem instanceof ShortcutItem && (Object) appWidgetItem instanceof ShortcutItem) {
                        ShortcutItem from = (ShortcutItem)targetItem;
                        ShortcutItem to = (ShortcutItem) (Object) appWidgetItem;
                        final ComponentName compFrom = from.getComponentName();
                        final ComponentName compTo = to.getComponentName();
                        if (compFrom != null && compTo != null) {
                            String pkgFrom = compFrom.getPackageName();
                            String pkgTo = compTo.getPackageName();
                            if (pkgFrom != null && pkgTo != null && !pkgFrom.equals(pkgTo)) {
                                LauncherApplication.getAppInstance().getAppUsingStatsHelper().saveRelationStats(pkgFrom, pkgTo);
                                LauncherApplication.getAppInstance().getAppChangeCountDao().addOrIncrement(compFrom, compTo);
                            }
                        }
                    }

                    if (targetView != null) {
                        ViewGroup targetViewParent = (ViewGroup)targetView.getParent();
                        if (targetViewParent != null) {
                            targetViewParent.removeView(targetView);
                        }

                        View newHomeView;
                        // Items whose container sits directly in a Desktop get a desktop view; all
                        // others get a dock view.
                        if (parent.getParent() instanceof Desktop) {
                            newHomeView = workspaceView.getDesktopView().createItemView(appWidgetItem);
                        } else {
                            newHomeView = workspaceView.getDockView().createItemView(appWidgetItem);
                        }
                        if (targetViewParent != null) {
                            // The new view goes into the old view's parent at the index equal to
                            // the item's order.
                            targetViewParent.addView(newHomeView, targetPos);
                        }
                    }

                    // Passing true takes tryPlaceAdd's cancelled path, which deletes the bound id
                    // of any pending selection, then dismisses the popup and exits panel
                    // selection.
                    finishPendingAdd(true);
                } else {
                    // Without a target, the bound widget goes to panel selection and the popup
                    // slides out.
                    startWidgetAdd(providerInfo, appWidgetId, label, detail);
                    animatePopupOut(AppDrawerPresenter.this);
                }

                addInProgressSlot.value = false;
            }

            // Calls tryPlaceAdd with true, the same path as a cancel: it places nothing and
            // deletes the bound id of any collected selection.
            @Override
            public void onConfigureFinished(int appWidgetId) {
                tryPlaceAdd(true);
                addInProgressSlot.value = false;
            }
        };

        // One request is shared by every tap in this chooser; each applyToDesktop tap overwrites
        // its preview and provider.
        final DropRequest request = new DropRequest();
        final DrawerWidgetListAdapter adapter = new DrawerWidgetListAdapter(context);
        // Rebuild the widget list: installed providers grouped by package, clock widget first
        adapter.refresh(false);

        // groupDetail is kept so that taps are ignored while the group's detail popup is showing.
        final FixedGridAdapterView.OnListItemClickListener onListItemClickListener = new OwnerHolder(this) {
            public AppWidgetGroupDetailView groupDetail;

            @Override
            public void onItemClick(View parent, int position) {
                DrawerWidgetListAdapter.AppWidgetListEntry item = (DrawerWidgetListAdapter.AppWidgetListEntry) parent.getTag();
                // A package with several providers opens a detail popup anchored at the tapped
                // view; its listener gets the same request and result listener, so picks from it
                // follow the same paths.
                if (item.hasMultipleProviders()) {
                    if (groupDetail != null && groupDetail.isPopupShowing())
                        return;

                    groupDetail = (AppWidgetGroupDetailView) LayoutInflater.from(context).inflate(R.layout.appwidget_group_detail, popupLayer, false);
                    groupDetail.setOnItemClickListener(new WidgetItemClickListener(this, groupDetail, item, applyToDesktop, request, listener));
                    groupDetail.setPopupLayer(popupLayer);
                    groupDetail.showPopup(parent, true);
                } else {
                    if (groupDetail != null && groupDetail.isPopupShowing())
                        return;

                    // A single-provider entry uses its first preview and provider.
                    Drawable drawable = item.getPreview(0);
                    LauncherAppWidgetProviderInfo providerInfo = item.getProviderInfo(0);

                    // The request leaves appWidgetId at -1, so tryPlaceAdd binds the widget only
                    // after a panel is chosen.
                    if (applyToDesktop) {
                        request.previewDrawable = drawable;
                        request.providerInfo = providerInfo;

                        animatePopupOut(AppDrawerPresenter.this);
                        dragController.startPanelSelection(request, buttonClickListener, null);
                    } else {
                        if (addInProgressSlot.value) {
                            return;
                        }
                        addInProgressSlot.value = true;
                        bindWidget(providerInfo, listener);
                    }
                }
            }
        };

        androidx.room.c0_2 onClickListener = new androidx.room.c0_2(this, 8);

        PagerContainerChildView pageView = (PagerContainerChildView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pager_container_child_view, null, false);
        FixedGridAdapterView gridView = (FixedGridAdapterView) pageView.findViewById(R.id.grid_adapter_view);
        // Columns come from the X-cells preference and rows from the Y-cells preference.
        int columns = LauncherPrefsKeys.allAppsGridWidgetNumXCells.getValue(context).intValue();
        gridView.numRows = LauncherPrefsKeys.allAppsGridWidgetNumYCells.getValue(context).intValue();
        gridView.numColumns = columns;
        gridView.setListAdapter(adapter);

        gridView.setOnListItemClickListener(onListItemClickListener);
        // Both page buttons are hidden.
        pageView.setOnOkButtonVisibility(View.GONE);
        pageView.setOnCancelButtonVisibility(View.GONE);
        pageView.setOnButtonClickListener(onClickListener);

        return pageView;
    }

    /**
     * True only when the workspace exists and its display options carry an icon style.
     */
    public final boolean hasDisplayOptions() {
        if (workspaceView == null)
            return false;
        if (workspaceView.getDisplayOptions() == null)
            return false;
        return workspaceView.getDisplayOptions().themeName != null;
    }

    /**
     * Builds a request for a widget that is already bound, so tryPlaceAdd calls addWidgetToDesktop
     * directly instead of binding again.
     */
    public void startWidgetAdd(LauncherAppWidgetProviderInfo info, int appWidgetId, String label, String detail) {
        if (editMode) {
            allAppsManager.setState(AllAppsManager.AllAppsState.Editing);
        }
        addInProgress = false;

        DropRequest request = new DropRequest();
        request.previewDrawable = info.getPreviewDrawable(context);
        request.providerInfo = info;
        request.appWidgetId = appWidgetId;
        request.label = label;
        request.detail = detail;

        dragController.startPanelSelection(request, buttonClickListener, null);
    }

    /**
     * Places the selection collected from dragController on the desktop's current page. It returns
     * true only for items placed, or when the request holds neither items nor a widget. The widget
     * path returns false even when it starts, leaves the selection state in place and logs its own
     * tracking event; addInProgress stays true there, and addWidgetToDesktop is the method here
     * that clears it. With widgetCancelled true it only deletes the request's bound widget id.
     */
    public final boolean tryPlaceAdd(boolean widgetCancelled) {
        if (addInProgress)
            return false;

        if (dragController == null)
            return false;

        DropRequest request = dragController.collectSelectionState();
        if (request == null)
            return false;

        if (widgetCancelled) {
            saveWidgetId(request);
            return false;
        }

        // Overrides any page in the request with the page now shown; the panel is the desktop
        // child at that index.
        request.targetPage = workspaceView.getDesktopView().getCurrentPage();
        DesktopPanelView targetPanel = (DesktopPanelView)workspaceView.getDesktopView().getChildAt(request.targetPage);
        boolean placed = false;

        if (hasSpaceFor(request, targetPanel)) {
            addInProgress = true;

            // Example: two apps with room are added and saved, so placed becomes true, the add is
            // tracked and the selection is cleared.
            if (!request.items.isEmpty()) {
                addItemsToDesktop(request, targetPanel, true);
                addInProgress = false;
                placed = true;
            } else if (request.providerInfo != null) {
                final LauncherAppWidgetProviderInfo providerInfo = request.providerInfo;
                if (request.appWidgetId != -1) {
                    addWidgetToDesktop(request, targetPanel, request.appWidgetId, providerInfo);
                } else {
                    bindWidget(providerInfo, new AppWidgetBindCallback(this, request, targetPanel));
                }

                new ItemAddTracker().track(context, request);
            } else {
                addInProgress = false;
                placed = true;
            }
        } else {
            // Without room nothing changes and the selection is kept, so the user can pick another
            // panel.
            ToastUtils.showSnackbar(workspaceView, R.string.not_enough_space);
        }

        if (placed) {
            new ItemAddTracker().track(context, request);
            dragController.clearSelectionState();
        }

        return placed;
    }

    /**
     * Every bind in this class goes through here with the same host, store and flag arguments;
     * results arrive on the given listener.
     */
    public void bindWidget(final LauncherAppWidgetProviderInfo providerInfo, final AppWidgetBinder.NoOpAppWidgetListener listener) {
        appWidgetLauncher.bind(widgetHost, 3, appWidgetStore, providerInfo, true, listener);
    }

    /**
     * Deletes the request's bound widget id from the host store; returns true only when a provider
     * and an id other than -1 were present.
     */
    public final boolean saveWidgetId(DropRequest request) {
        if (request != null) {
            LauncherAppWidgetProviderInfo providerInfo = request.providerInfo;
            if (providerInfo != null && request.appWidgetId != -1) {
                appWidgetStore.deleteAppWidget(providerInfo.getProviderName(context), request.appWidgetId);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds each panel to the desktop model and saves it; addItemsToDesktop calls this before
     * placing items.
     */
    public final void addPanelsToDesktop(DropRequest request, DesktopView desktop) {
        AbsItemContainer tag = (Desktop)desktop.getTag();
        for (Panel panel : request.panels) {
            tag.addChild(panel);
            LauncherApplication.getAppInstance().getItemDao().save(panel);
        }
    }

    /**
     * Dismisses when placement succeeds or when cancelled; a failed, uncancelled attempt such as
     * one with no room keeps the popup and selection open.
     */
    public final void finishPendingAdd(boolean cancelled) {
        if (tryPlaceAdd(cancelled) || cancelled) {
            dismissPopupLayer(cancelled);
            popupPending = false;
        }
    }

    /**
     * A cancel dismisses the popup at once and leaves panel selection; otherwise the popup's
     * dismiss animation runs. Both paths clear the selection state and handledDrop. dragController
     * must be set.
     */
    public final void dismissPopupLayer(boolean cancelled) {
        if (popupView != null) {
            if (cancelled)
                ((PopupLayerView.PopupFrame) popupView).dismiss(false);
            else
                ((PopupLayerView.PopupFrame) popupView).startDismiss();
            popupView = null;
        }

        if (editMode) {
            if (allAppsManager.getState() == AllAppsManager.AllAppsState.Editing)
                allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
        }

        handledDrop = false;

        if (cancelled) {
            if (dragController.panelSelectionVisible)
                dragController.exitPanelSelection();
        }

        dragController.clearSelectionState();
    }

    /**
     * For items, places each one in turn on a copy of the panel's occupied grid, marking its cells
     * so later items cannot reuse them: with three free one-cell slots, a fourth item returns
     * false. For a widget, checks for a vacant area of its minimum cell span. With neither, it
     * returns false.
     */
    public boolean hasSpaceFor(final DropRequest request, DesktopPanelView panelView) {
        List<AbsItem> items = request.items;
        LauncherAppWidgetProviderInfo providerInfo = request.providerInfo;
        int[] out = new int[2];

        if (!items.isEmpty()) {
            boolean[][] overlayRegion = panelView.createOccupiedGrid();
            panelView.copyOccupiedTo(overlayRegion);

            int[] in = new int[2];

            for (AbsItem itemObj : items) {
                panelView.getSpanForSize(iconSize, iconSize, 0, out);
                in[0] = out[0];
                in[1] = out[1];
                // Searches the copied grid, not the panel's own, so the panel is unchanged by the
                // check.
                if (!panelView.findEmptyCell(in[0], in[1], out, overlayRegion)) {
                    return false;
                }
                panelView.markCells(out[0], out[1], in[0], in[1], overlayRegion, true);
            }
            return true;
        } else if (providerInfo != null) {
            int widgetSpan[] = jp.co.weltalin.cybevio.data.util.DataUtils.getWidgetMinCellSpan(context, providerInfo, panelView);
            return panelView.findVacantCell(widgetSpan[0], widgetSpan[1], out);
        }

        return false;
    }

    /**
     * Hides the view until it is laid out, then moves it to the drag position and animates it
     * home. Example: a drag centre at (200, 500) and a laid-out centre at (120, 300) give an
     * offset of (80, 200) that animates to (0, 0).
     */
    public final void animateItemFrom(final View itemView, final Rect dragBounds, long startDelay) {
        if (itemView == null)
            return;
        itemView.setAlpha(0);

        final View view = itemView;
        final long delay = startDelay;
        final Rect targetViewBounds = new Rect();

        // Retry until the view is laid out, then slide it from the drag position
        new Runnable() {
            @Override
            public void run() {
                // With no visible rect yet the check is posted again every 30 ms, for as long as
                // the rect stays unavailable; the first check runs at once.
                if (!view.getGlobalVisibleRect(targetViewBounds)) {
                    handler.postDelayed(this, 30);
                } else {
                    int offsetX = dragBounds.centerX() - targetViewBounds.centerX();
                    int offsetY = dragBounds.centerY() - targetViewBounds.centerY();

                    itemView.setAlpha(1);
                    itemView.setTranslationX(offsetX);
                    itemView.setTranslationY(offsetY);
                    itemView.animate().translationX(0).translationY(0).setStartDelay(delay).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clears the listener and delay on the view's animator, which is
                            // reused for this view, so later animations do not inherit them.
                            view.animate().setListener(null).setStartDelay(0);
                        }
                    }).start();
                }
            }
        }.run();
    }

    /**
     * Grows the view from zero scale to full size after the given delay; a null view is ignored.
     */
    public final void animateItemScaleIn(View itemView, long startDelay) {
        if (itemView == null)
            return;

        itemView.setScaleX(0);
        itemView.setScaleY(0);
        itemView.animate().scaleX(1).scaleY(1).setStartDelay(startDelay).start();
    }
}
