/*
 * Closes the progress dialog when a reset's resolution finishes. If the result reports an update
 * and the activity is not finishing, it then shows the resolved items in a confirmation dialog.
 * Both buttons share a DialogClickListener of kind 0, so OK rebuilds and saves the new list while
 * Cancel changes nothing.
 */
package app.quatalio;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import app.cache.DialogUtils;
import app.dialog.AlertController2;
import app.dialog.ProgressDialog;

import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;
import java.util.Objects;

public final class ResetDialogCallback implements ResolveCallback {
    public final AppPreferenceListActivity activity;
    public final ProgressDialog progressDialog;

    public ResetDialogCallback(AppPreferenceListActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onResolved(boolean update, List list) {
        AppPreferenceListActivity activity = this.activity;
        ProgressDialog progressDialog = this.progressDialog;
        int defaultValue = AppPreferenceListActivity.DEFAULT_VALUE;
        Objects.requireNonNull(activity);
        DialogUtils.dismissDialog(progressDialog);
        // The progress dialog is closed even when no dialog follows; the isFinishing check keeps a
        // new dialog off an activity that is being torn down.
        if (update && !activity.isFinishing()) {
            View diagView = LayoutInflater.from(activity).inflate(R.layout.refresh_appprefs_dialog, null);
            ListView listView = (ListView) diagView.findViewById(R.id.prefs_list);
            // AppListAdapter is an inner class, so it has to be created through the activity
            // instance.
            AppPreferenceListActivity.AppListAdapter appListAdapter = activity.new AppListAdapter(activity, (List<AppMatchItem>) list);
            AlertController2 dialog = new AlertController2(activity, R.style.Theme_BuzzAlertDialog);
            DialogInterface.OnClickListener resetBtnClickListener = new DialogClickListener(activity, list, 0);
            dialog.customView = diagView;
            dialog.setTitle(R.string.appprefs_menu_reset_appprefs);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, resetBtnClickListener);
            // Cancel shares the listener, which ignores every button except the positive one.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, resetBtnClickListener);
            listView.setAdapter(appListAdapter);
            Rect displayRect = new Rect();
            Window win = dialog.getWindow();
            // The dialog is sized to 90% of the visible display frame in each direction: a 1080 by
            // 1920 frame gives 972 by 1728, with fractions truncated by the int cast.
            win.getDecorView().getWindowVisibleDisplayFrame(displayRect);
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.width = (int) (displayRect.width() * 0.9f);
            winParams.height = (int) (displayRect.height() * 0.9f);
            win.setAttributes(winParams);
            DialogUtils.showDialog(dialog);
        }
    }
}
