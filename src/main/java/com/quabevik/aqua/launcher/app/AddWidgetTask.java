/*
 * Places a widget on a desktop panel after a drop. It works out the widget's cell span, adds the
 * drop request's panels, puts the item on the panel and animates it in. It then schedules message
 * 1 on the presenter's handler, closes the popup layer without animation and logs the add. The
 * constructor only stores its arguments, and addWidget reads all of them.
 */
package com.quabevik.aqua.launcher.app;

import android.graphics.Rect;
import android.os.Message;
import android.view.View;

import app.quasalio.UltTracker;
import app.quasalio.WidgetPageLinks;
import com.quabevik.appwidget.AppWidgetViewManager;
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.model.AppWidgetItem;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

public final class AddWidgetTask {
    public final AppDrawerPresenter host;
    public final DesktopPanelView desktopPanel;
    public final int widgetId;
    public final AppDrawerPresenter.DropRequest pendingInfo;
    public final LauncherAppWidgetProviderInfo providerInfo;
    public final AppWidgetItem item;

    public AddWidgetTask(AppDrawerPresenter host, LauncherAppWidgetProviderInfo providerInfo, DesktopPanelView desktopPanel, int widgetId, AppDrawerPresenter.DropRequest pendingInfo, AppWidgetItem item) {
        this.host = host;
        this.providerInfo = providerInfo;
        this.desktopPanel = desktopPanel;
        this.widgetId = widgetId;
        this.pendingInfo = pendingInfo;
        this.item = item;
    }

    public final void addWidget() {
        AppDrawerPresenter presenter = host;
        LauncherAppWidgetProviderInfo appWidgetProviderInfo = providerInfo;
        DesktopPanelView desktopPanelView = desktopPanel;
        int i = widgetId;
        AppDrawerPresenter.DropRequest panelSelectionState = pendingInfo;
        AppWidgetItem appWidgetItem = item;
        // The provider's minimum span is the default size. It is kept unless the live widget view
        // found below reports a search widget.
        int[] widgetMinCellSpan = jp.co.weltalin.cybevio.data.util.DataUtils.getWidgetMinCellSpan(presenter.context, appWidgetProviderInfo, desktopPanelView);
        AppWidgetViewManager viewManager = AppWidgetViewManager.getInstance(presenter.context);
        WidgetData widgetData = null;
        // A widget id with no entry in the view manager leaves widgetData null, so the minimum
        // span is used.
        if (viewManager.widgetViews.containsKey(i)) {
            widgetData = viewManager.widgetViews.get(i).widgetData;
        }
        int[] cellSpan = widgetMinCellSpan;
        if (widgetData != null && widgetData.hasSearchWidget()) {
            cellSpan = jp.co.weltalin.cybevio.data.util.DataUtils.getWidgetCellSpan(widgetData, desktopPanelView);
        }
        // Panels from the drop request are added before placement, so the target panel exists when
        // the item is put on it. cellSpan[0] and cellSpan[1] are passed as the span's two
        // dimensions.
        presenter.addPanelsToDesktop(panelSelectionState, presenter.workspaceView.getDesktopView());
        View itemView = presenter.placeItemOnPanel(appWidgetItem, desktopPanelView, cellSpan[0], cellSpan[1], true);
        // The drop request keys its rectangles by provider. If one is found, the item animates
        // from that rectangle over 100 ms; otherwise it scales in over the same 100 ms.
        Rect rect = panelSelectionState.rects.get(appWidgetProviderInfo);
        if (rect != null) {
            presenter.animateItemFrom(itemView, rect, 100L);
        } else {
            presenter.animateItemScaleIn(itemView, 100L);
        }
        // Message 1 is delivered 350 ms later, after the 100 ms placement animation has had time
        // to finish.
        Message message = Message.obtain(presenter.handler, 1);
        presenter.handler.sendMessageDelayed(message, 350);
        presenter.dismissPopupLayer(false);
        UltTracker.logEventSlk(presenter.context, UltConst.PageType.HOMESCREEN, UltConst.EventName.ADD_ITEM_TO_HOMESCREEN, UltConst.Key.H_AW_MNU, UltConst.Slk.APPWIDGET);
        WidgetPageLinks params = new WidgetPageLinks(presenter.context);
        // The second event is logged only when the drop request carries a label, and its detail is
        // passed through unchanged.
        if (panelSelectionState.label != null) {
            UltTracker.logEventSingle(params.context, UltConst.PageType.WIDGET_KISEKAE, UltConst.EventName.ADD_WIDGET, panelSelectionState.label, panelSelectionState.detail);
        }
    }
}
