/*
 * Handles failures and a permission answer for the crop screen, sharing one activity across both.
 * accept treats its value as a Throwable and picks a path by action code: code 1 logs it, hides
 * loading, shows a failed-import toast and closes the screen. Any other code only hides loading
 * and logs. onResult loads the requested image URI when permission is granted and closes the
 * screen otherwise.
 */
package app.common;

import com.quabevik.aqua.launcher.app.crop.CropActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.function.ValueConsumer;
import logging.ErrorLogger;
import app.permission.PermissionHelper;
import ui.ToastUtils;

import java.util.Objects;

public final class CropActionConsumer implements PermissionHelper.PermissionResultCallback, ValueConsumer {

    public final int action;
    public final CropActivity activity;

    public CropActionConsumer(CropActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void accept(Object value) {
        switch(action) {
            case 1: {
                Throwable t = (Throwable)value;

                // A null activity throws here, before anything is logged.
                Objects.requireNonNull(activity);
                ErrorLogger.log(t);
                activity.hideLoading();
                ToastUtils.showToast(activity.cropView, R.string.itemicon_toast_failed_import_photo);
                activity.finish();
            } break;
            // Unlike code 1, this path leaves the activity open.
            default: {
                Throwable t = (Throwable)value;

                activity.hideLoading();
                ErrorLogger.log(t);
            } break;
        }
    }

    @Override
    public void onResult(boolean granted) {
        if (granted) {
            activity.loadImageFromUri(activity.cropRequest.imageUri);
        } else {
            activity.finish();
        }
    }
}
