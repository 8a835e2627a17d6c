/*
 * Holds two untyped arguments and a task id; run casts them for that id and performs one short
 * action, then returns. The actions are: finish a pending broadcast, show the soft keyboard for an
 * edit field, call logout, log a search, remove views together with their model items, refresh a
 * badge, track a shortcut, update a folder icon, set the search bar state, broadcast a
 * notification removal, hand a task to a pool, or set a bitmap. Ids outside 0 to 13 do nothing,
 * and each id must come with the argument types its branch casts to.
 */
package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.quabevik.appwidget.view.EditorDetailEditView;
import com.quabevik.appwidget.view.EditorDetailMoveSubView;
import com.quabevik.appwidget.view.SeekBarSelectorView;
import com.quabevik.aqua.homepackbuzz.client.DefaultHomepackbuzzClient;
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus;
import com.quabevik.aqua.launcher.app.AppDrawerPresenter;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerViewModel;
import com.quabevik.aqua.launcher.app.view.appdrawer.DropDragAppRecyclerView;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.notification.NotificationService;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.common.ui.view.ClearableEditText;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.TimberLog;

import analytics.AppChangeTracker;

import app.deviceid.HomepackbuzzWebView;
import app.effect.FileUtils2;
import logging.ErrorLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import jp.co.weltalin.android.ult.UltConst;

import kotlin.Unit;
import kotlin.text.StringsKt;

import org.springframework.http.HttpMethod;

import app.infobadge.InfoBadgeManager;
import app.infobadge.InfoBadgeUpdater;

import logging.FolderEditLogger;

public final class TaskRunnable implements Runnable{
    /**
     * Cast per branch to a helper, view, context, web view, list, manager, dialog, notification,
     * executor or image view, depending on taskId.
     */
    public final Object payload;
    public final Object extra;  // 携带的其他信息
    public final int taskId;  // 选择 run() 执行的分支

    public TaskRunnable(Object payload, Object extra, int taskId) {
        this.taskId = taskId;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (taskId) {
            // Finishes the broadcast with an empty result bundle.
            case 0:
                ReceiverHelper sender = (ReceiverHelper) payload;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) extra;
                sender.sendResult(pendingResult, new Bundle());
                return;

            // Cases 1 to 3 differ only in where the Context comes from. SHOW_IMPLICIT marks the
            // request as not directly asked for by the user, so the system may decline to show the
            // keyboard.
            case 1:
                EditorDetailEditView view = (EditorDetailEditView) this.payload;
                ClearableEditText editText = (ClearableEditText) this.extra;
                ((InputMethodManager) view.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText.getEditTextView(), InputMethodManager.SHOW_IMPLICIT);
                return;

            case 2:
                Context context = (Context) this.payload;
                ClearableEditText editText2 = (ClearableEditText) this.extra;
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText2.getEditTextView(), InputMethodManager.SHOW_IMPLICIT);
                return;

            case 3:
                SeekBarSelectorView view2 = (SeekBarSelectorView) this.payload;
                ClearableEditText editText3 = (ClearableEditText) this.extra;
                ((InputMethodManager) view2.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText3.getEditTextView(), InputMethodManager.SHOW_IMPLICIT);
                return;

            // Sends a GET to /logout with the token as the access_token query value. The null
            // callback and extractor discard the response, and any exception is logged and
            // swallowed, so a failed logout never reaches the caller.
            case 4:
                // RESTfulAPI调用方法
                HomepackbuzzWebView webView = (HomepackbuzzWebView) this.payload;
                String token = (String) this.extra;
                boolean loggingEnabled = HomepackbuzzWebView.loggingEnabled;
                Objects.requireNonNull(webView);
                try {
                    ((DefaultHomepackbuzzClient) webView.homepackbuzzClient).restTemplate.execute("/logout?access_token=" + token, HttpMethod.GET, null, null);
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }

            case 5:
                AppDrawerPresenter presenter = (AppDrawerPresenter) this.payload;
                ((FolderEditLogger) this.extra).logSearch(presenter.context);
                return;

            // Each view is taken off the panel. If its tag is an AbsItem with a parent, the item
            // is also removed from that parent, so the model follows the views; views with any
            // other tag are only removed from the panel.
            case 6:
                // 清理view
                Iterable removeTargetViews = (List) this.payload;
                ViewGroup panelView = (DesktopPanelView) this.extra;
                Iterator it = removeTargetViews.iterator();
                while (it.hasNext()) {
                    View view3 = (View) it.next();
                    panelView.removeView(view3);
                    Object tag = view3.getTag();
                    AbsItem absItem = null;
                    if (tag instanceof AbsItem) {
                        absItem = (AbsItem) tag;
                    }
                    if (absItem != null) {
                        ItemContainer parent = absItem.getParent();
                        if (parent != null) {
                            parent.removeChild(absItem);
                        }
                    }
                }
                return;

            // Listeners are told only when an updater is registered for the key and enabled;
            // otherwise nothing happens.
            case 7:
                InfoBadgeManager manager = (InfoBadgeManager) this.payload;
                String key = (String) this.extra;
                String[] emptyNames = InfoBadgeManager.EMPTY_NAMES;
                InfoBadgeUpdater updater = manager.getUpdater(key);
                if (updater != null && updater.isEnabled()) {
                    manager.notifyListeners(updater, updater.createBundle());
                    return;
                }
                return;

            // Records a SHORTCUT event with the shortcut's title; requireNonNull throws if the
            // dialog has no tracker.
            case 8:
                AddEditDialog dialog = (AddEditDialog) this.payload;
                ShortcutItem shortcutItem = (ShortcutItem) this.extra;
                AppChangeTracker tracker = dialog.iconCache;
                String title = shortcutItem.getTitle();
                Objects.requireNonNull(tracker);
                tracker.trackEvent(UltConst.EventName.SHORTCUT, title);
                return;

            // Only the given folder icon is refreshed.
            case 9:
                AllAppsView allAppsView = (AllAppsView) this.payload;
                IconLabelView iconLabelView = (IconLabelView) this.extra;
                int iconCount = AllAppsView.INITIAL_VALUE;
                allAppsView.updateFolderIcon(iconLabelView);
                return;

            // The search bar state is set before the runnable runs, and the runnable still runs
            // when no view model is attached.
            case 10:
                DropDragAppRecyclerView recyclerView = (DropDragAppRecyclerView) this.payload;
                Runnable runnable = (Runnable) this.extra;
                AppDrawerViewModel appDrawerViewModel = recyclerView.viewModel;
                if (appDrawerViewModel != null) {
                    appDrawerViewModel.setSearchBarStatus(SearchBarViewStatus.SEARCH);
                }
                runnable.run();
                return;

            // Logs the removal, then broadcasts an update carrying the type's current count, but
            // only when the type is not -1 and the package name is not empty; otherwise it logs
            // that the notification was ignored. A null notification is handled in the logging and
            // gives a null package name, so it ends on the ignore path.
            case 11:
                StatusBarNotification statusBarNotification = (StatusBarNotification) this.payload;
                NotificationService notificationService = (NotificationService) this.extra;
                String[] phonePackageNames = NotificationService.PHONE_PACKAGE_NAMES;
                StringBuilder sb = new StringBuilder();
                sb.append("onNotificationRemoved - Received notification (");
                sb.append(statusBarNotification != null ? Integer.valueOf(statusBarNotification.getId()) : null);
                sb.append(") : ");
                sb.append(statusBarNotification != null ? statusBarNotification.getPackageName() : null);
                TimberLog.d("NotificationService", sb.toString());
                int notificationType = notificationService.getNotificationType(statusBarNotification);
                String packageName = statusBarNotification != null ? statusBarNotification.getPackageName() : null;
                if (notificationType != -1 && !TextUtils.isEmpty(packageName)) {
                    notificationService.sendBroadcast(notificationService.createUpdateIntent(notificationType, packageName, notificationService.getNotificationCount(notificationType)));
                    return;
                }
                TimberLog.d("NotificationService", "onNotificationRemoved - Ignore notification (" + (statusBarNotification != null ? Integer.valueOf(statusBarNotification.getId()) : null) + ") : " + (statusBarNotification != null ? statusBarNotification.getPackageName() : null));
                return;

            case 12:
                // ThreadPoolManager hands the runnable to the given executor.
                ThreadPoolManager.executeTask((ThreadPoolExecutor) this.payload, (Runnable) this.extra);
                return;

            case 13:
                // This touches a view, so it has to run on the main thread.
                ImageView imageView = (ImageView) this.payload;
                Bitmap bitmap = (Bitmap) this.extra;
                imageView.setImageBitmap(bitmap);
                return;

            default:
                // (The shrinker's other merged task here, a switch-account login step of another
                // login-library version, is left out: its view model and LoginRequest exist nowhere
                // in this tree, and nothing creates a TaskRunnable with an id outside 0 to 13.)
                return;

        }
    }
}
