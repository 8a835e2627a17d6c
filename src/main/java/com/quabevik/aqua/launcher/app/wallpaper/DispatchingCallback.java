package com.quabevik.aqua.launcher.app.wallpaper;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity;
import jp.co.weltalin.android.kisekae.receiver.DefaultSettingRoleManager;
import logging.ErrorLogger;

import java.util.List;

/**
 * One callback shared by several interfaces. kind selects the branch in accept, and target must
 * match the type each method casts it to. (The shrinker had also merged Google data-transport and
 * Tasks internals into this class; those libraries run their own copies.)
 */
public final class DispatchingCallback implements io.reactivex.functions.Consumer, ActivityResultCallback {
    public final int kind;
    public final Object target;

    public DispatchingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                ImageListLoader imageListLoader = (ImageListLoader) target;
                List list = (List) obj;
                // An empty list goes to onError with a null error instead of onLoaded. Without a
                // callback the result is dropped.
                if (list.isEmpty()) {
                    ImageListLoader.LoadCallback loadCallback = imageListLoader.callback;
                    if (loadCallback != null) {
                        loadCallback.onError(null, imageListLoader.yasCore);
                    }
                } else {
                    ImageListLoader.LoadCallback loadCallback2 = imageListLoader.callback;
                    if (loadCallback2 != null) {
                        loadCallback2.onLoaded(list, imageListLoader.yasCore);
                    }
                }
                return;
            default:
                // Every kind other than 0 logs the failure and closes the widget screen.
                Activity activity = (AllWidgetActivity) target;
                Throwable throwable = (Throwable) obj;
                ErrorLogger.log(throwable);
                activity.finish();
                return;
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        DefaultSettingRoleManager defaultSettingRoleManager = (DefaultSettingRoleManager) target;
        ActivityResult activityResult = (ActivityResult) obj;
        // The activity result itself is ignored; returning here only re-runs the manager's
        // onResume.
        defaultSettingRoleManager.onResume();
    }
}
