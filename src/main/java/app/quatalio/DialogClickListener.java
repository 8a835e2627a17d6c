/*
 * Serves several dialogs with one click listener class. The kind value picks the branch and the
 * types that first and second are cast to, so the constructor's arguments have to match the kind.
 * Kind 0 applies a reset of the app preference list, 1 applies a crop grid size, and 2 forwards a
 * rename confirmation. Kind 3 answers a JavaScript prompt, 4 runs apply and reset actions, and any
 * other kind logs the click and turns the floating icon off. Only kind 0 looks at which button was
 * pressed; the others act the same for every button they are attached to.
 */
package app.quatalio;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;
import app.ui.listeners.RenameDialog;
import app.util.LauncherUtils;
import app.logging.SearchDeleteLogger;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.app.crop.CropActivity;
import com.quabevik.aqua.launcher.app.crop.LauncherCropView;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.settings.FloatingIconType;
import com.quabevik.aqua.launcher.app.view.GridSettingView;

import java.util.List;
import java.util.Objects;

import jp.co.weltalin.android.saloon.ui.FloatingHelpViewController;
import jp.co.weltalin.android.ult.UltConst;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogClickListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                AppPreferenceListActivity activity = (AppPreferenceListActivity) this.first;
                List<AppMatchItem> allApps = (List<AppMatchItem>) this.second;
                int defaultValue = AppPreferenceListActivity.DEFAULT_VALUE;
                Objects.requireNonNull(activity);
                // Any other button leaves both the
                // preference list and the store unchanged.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The list is rebuilt on screen first and then persisted; saving also stamps
                    // the last update time used by the one-week check in getMatchingItems.
                    activity.buildPreferenceList(allApps);
                    ObvaTorHelper.saveMatchingItems(activity, allApps);
                }
                break;
            }
            case 1: {
                CropActivity.CustomGridMenuItem menuItem = (CropActivity.CustomGridMenuItem) this.first;
                GridSettingView gridSettingView = (GridSettingView) this.second;
                Objects.requireNonNull(menuItem);
                int cols = gridSettingView.getColumnsPickerValue();
                int rows = gridSettingView.getRowsPickerValue();
                // The picked columns and rows become the aspect ratio: 3 columns by 2 rows gives
                // aspectX 3 and aspectY 2, and the crop view then keeps a 3:2 grid.
                menuItem.aspectX = cols;
                menuItem.aspectY = rows;
                LauncherCropView cropView = menuItem.cropActivity.cropView;
                cropView.setKeepAspect(true);
                cropView.setGridSize(cols, rows);
                // The grid menu is notified so it redraws with the new sizes, and then the dialog
                // is dismissed explicitly.
                menuItem.cropActivity.gridMenu.notifyDataSetChanged();
                dialog.dismiss();
                break;
            }
            case 2: {
                RenameDialog renameDialog = (RenameDialog) this.first;
                // The keyboard is hidden before the optional OK listener runs, with second used as
                // the Context; when okListener is null, no callback follows.
                LauncherUtils.hideSoftKeyboard((Context) this.second, renameDialog.editText);
                DialogInterface.OnClickListener onClickListener = renameDialog.okListener;
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, which);
                }
                break;
            }
            case 3: {
                JsPromptResult promptResult = (JsPromptResult) this.first;
                EditText inputView = (EditText) this.second;
                // The field's current text is passed back to the page's prompt.
                promptResult.confirm(inputView.getText().toString());
                break;
            }
            case 4: {
                Runnable onApply = (Runnable) this.first;
                Runnable onReset = (Runnable) this.second;
                Intrinsics.checkNotNullParameter(onApply, "$onApply");
                onApply.run();
                // onApply must be non-null and always runs first; onReset is optional and runs
                // after it.
                if (onReset != null) {
                    onReset.run();
                }
                break;
            }
            default: {
                SearchDeleteLogger logger = (SearchDeleteLogger) this.first;
                FloatingHelpViewController controller = (FloatingHelpViewController) this.second;
                Intrinsics.checkNotNullParameter(logger, "$logger");
                Intrinsics.checkNotNullParameter(controller, "this$0");
                UltTracker.logClickWithDefaults(logger.context, SearchDeleteLogger.pageType, SearchDeleteLogger.section, UltConst.Slk.OK, null, 16);
                // After the OK click is logged, the OFF setting is saved using the Context
                // supplied by the controller's contextProvider.
                FloatingIconType.Companion.save(controller.contextProvider.invoke(), FloatingIconType.OFF);
            }
        }
    }
}
