/*
 * Dispatches a single dialog button click to one of twelve behaviours, chosen by the actionId
 * fixed at construction. Each branch casts the stored target to the type it expects, so the id and
 * target must be paired correctly when the listener is built; a mismatch throws ClassCastException
 * only when the button is clicked. Only the folder-rename branch reads which button was pressed,
 * and that branch also casts the dialog itself. Branches variously log a click through UltTracker,
 * change launcher state, and dismiss or cancel the dialog.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;

import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploadFormPanel;
import com.quabevik.aqua.launcher.app.iconedit.util.DeleteAllIconsDialogFragment;
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem;
import com.quabevik.aqua.launcher.app.iconedit.util.LocalIconRemover;
import com.quabevik.aqua.launcher.app.iconedit.util.MenuPopupItemClickAction;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsAndAppWidgetView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRootView;
import com.quabevik.aqua.launcher.app.view.appdrawer.ConfigureActivityTraverseListener;
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserCallbacks;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.co.weltalin.android.saloon.service.AssistSearchService;
import jp.co.weltalin.android.saloon.ui.FloatingHelpViewController;
import jp.co.weltalin.android.saloon.ui.SearchActivity;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.cybevio.sso.ErrorDialogFragment;

import app.ui.listeners.RenameDialog;
import app.logging.HelpDeleteLogger;
import app.logging.RecommendSuggestLogger;
import app.quasalio.UltTracker;
import kotlin.jvm.internal.Intrinsics;

public final class ActionDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 10 each have their own case; every other value falls through to the error-dialog
     * branch.
     */
    public final int actionId;
    /**
     * Holds a strong reference whose runtime type depends on actionId, for example a Folder for id
     * 5 or a Context for id 6.
     */
    public final Object target;

    public ActionDialogClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.actionId) {
            case 0:
                EditorView editorView = (EditorView) this.target;
                ContextMenuPopup.TextMenuItem textMenuItem = EditorView.saveItem;
                // The editor's pending objects are confirmed before its back stack is popped; when
                // configureActivity is null, only the confirm step runs.
                editorView.confirmAddObjects();
                androidx.fragment.app.FragmentActivity activity = editorView.configureActivity;
                if (activity != null) {
                    activity.getSupportFragmentManager().popBackStack();
                    return;
                }
                return;
            case 1:
                HomeActivity homeActivity = (HomeActivity) this.target;
                HomeActivity.Companion homeActivityCompanion = HomeActivity.Companion;
                // The drawer is asked to open only when it is not already open.
                if (!homeActivity.isAppDrawerOpen()) {
                    homeActivity.openAppDrawerIfReady();
                }
                AppDrawerRootView appDrawerRootView = homeActivity.appDrawerRootView;
                if (appDrawerRootView != null) {
                    AllAppsView allAppsView = appDrawerRootView.getAllAppsView();
                    if (allAppsView != null) {
                        // The combined view is put into the ALLAPPS state before the allApps tree
                        // is traversed; if either view is missing, the traversal is skipped but
                        // the click is still logged.
                        appDrawerRootView.getAllAppsAndWidgetView().setState(AllAppsAndAppWidgetView.State.ALLAPPS);
                        ModelTreeUtil.traverse(allAppsView.allApps, new ConfigureActivityTraverseListener(allAppsView));
                    }
                }
                UltTracker.logClickWithDefaults(homeActivity, UltConst.PageType.APPDRAWER, UltConst.Sec.BUZZHOME_WIDGET_SUGGEST_FROM_FAKE, UltConst.Slk.OK, null, 16);
                return;
            case 2:
                FenrevioUploadFormPanel uploadFormPanel = (FenrevioUploadFormPanel) this.target;
                uploadFormPanel.cancel();
                return;
            case 3:
                DeleteAllIconsDialogFragment deleteAllIconsDialogFragment = (DeleteAllIconsDialogFragment) this.target;
                List<IconEditItem.IconEditChildItem> items = deleteAllIconsDialogFragment.getItems();
                if (items != null) {
                    // Null items skip the removal entirely, and an empty list is passed through as
                    // it is.
                    LocalIconRemover.removeLocalIcons(items, MenuPopupItemClickAction.REMOVE_ALL);
                }
                return;
            case 4:
                JsResult jsResult = (JsResult) this.target;
                // Reports the JavaScript dialog to the WebView as cancelled, which is the negative
                // answer for the script.
                jsResult.cancel();
                return;
            case 5:
                Folder folder = (Folder) this.target;
                // The cast runs before the button check, so this branch needs a RenameDialog even
                // when a negative button is pressed.
                RenameDialog renameDialog = (RenameDialog) dialogInterface;
                // Any other button leaves the folder title
                // unchanged.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    folder.setTitle(renameDialog.getInputText().toString());
                    // The folder is saved with only the field names title and labelShown after its
                    // title is set from the typed text.
                    LauncherApplication.getInstance().getItemDao().save(folder, "title", "labelShown");
                    return;
                }
                return;
            case 6:
                Context context = (Context) this.target;
                // (The R8 build read an unused AppSearchPanel static here; left out, the panel has none.)
                Context applicationContext = context.getApplicationContext();
                // Sends the clear action to AssistSearchService with no extra data, using the
                // application context taken from the target.
                AssistSearchService.start(applicationContext, "jp.co.weltalin.android.saloon.intent.action.CLEAR", null);
                UltTracker.logClickWithDefaults(context, UltConst.PageType.APP_SEARCH_PANEL, UltConst.Sec.APP_SRCH, UltConst.Slk.CLEAR_SEARCH_HISTORY_OK, null, 16);
                dialogInterface.dismiss();
                return;
            case 7:
                FolderChooserCallbacks cancelConfirmDialogListener = (FolderChooserCallbacks) this.target;
                // The callback's onDismiss is notified before the dialog is dismissed.
                cancelConfirmDialogListener.onDismiss();
                dialogInterface.dismiss();
                return;
            case 8:
                HelpDeleteLogger helpDeleteLogger = (HelpDeleteLogger) this.target;
                // Only the context is read from the instance; the page type and section are static
                // values on the logger class.
                UltTracker.logClickWithDefaults(helpDeleteLogger.context, HelpDeleteLogger.pageType, HelpDeleteLogger.section, UltConst.Slk.CANCEL, null, 16);
                // Dialog.cancel also runs any cancel listener on the dialog before it dismisses
                // it.
                dialogInterface.cancel();
                return;
            case 9:
                RecommendSuggestLogger recommendSuggestLogger = (RecommendSuggestLogger) this.target;
                UltTracker.logClickWithDefaults(recommendSuggestLogger.context, RecommendSuggestLogger.pageType, RecommendSuggestLogger.section, UltConst.Slk.CANCEL, null, 16);
                dialogInterface.cancel();
                return;
            case 10:
                SearchActivity searchActivity = (SearchActivity) this.target;
                int searchDefaultCode = SearchActivity.defaultCode;
                // This branch logs the cancel click only; it leaves both the dialog and the search
                // history alone.
                UltTracker.logClickWithDefaults(searchActivity, UltConst.PageType.YAHOO_SEARCH, UltConst.Sec.S_SG_SCH, UltConst.Slk.CLEAR_SEARCH_HISTORY_CANCEL, null, 16);
                return;
            default:
                ErrorDialogFragment errorDialogFragment = (ErrorDialogFragment) this.target;
                WeakReference<ErrorDialogFragment.ErrorDialogListener> weakReference = errorDialogFragment.listener;
                if (weakReference == null) {
                    // lateinit property "listener" was never set
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                // The listener is held weakly. If it was collected, the notice is skipped, but dismiss
                // still runs.
                ErrorDialogFragment.ErrorDialogListener errorDialogListener = weakReference.get();
                if (errorDialogListener != null) {
                    errorDialogListener.onDismissed(errorDialogFragment);
                }
                errorDialogFragment.dismiss();
                return;
        }
    }
}
