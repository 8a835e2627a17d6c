package com.quabevik.aqua.launcher.app;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import androidx.core.app.ActivityOptionsCompat;

import app.fenrevio.icons.IconManager;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import app.cache.SequentialWorkExecuter;
import app.cache.SystemUtil;

/**
 * The three slots are cast per mode. Objects of the wrong type for a mode fail with
 * ClassCastException when run, not when constructed. Modes 2 to 4 (a theme-site host fetch, a
 * web-client window step and a Gmail account list), which nothing creates and whose classes and
 * members exist nowhere, are left out.
 */
public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public BackgroundTask(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ShortcutItem shortcutItem = (ShortcutItem) this.first;
                View view = (View) this.second;
                HomeActivity homeActivity = (HomeActivity) this.third;
                Intrinsics.checkNotNullParameter(shortcutItem, "$shortcut");
                Intrinsics.checkNotNullParameter(view, "$v");
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // Source bounds carry the tapped view's on-screen rect, telling the launched
                // activity where it was opened from.
                Intent intent = shortcutItem.getIntent(true);
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                intent.setSourceBounds(rect);
                // The three trailing arguments took their defaults (mask 28), so only intent and
                // options are passed.
                ActivityOptionsCompat scaleUp = SystemUtil.makeScaleUpOptions(view);
                homeActivity.startIntentWithOptions(intent, scaleUp != null ? scaleUp.toBundle() : null);
                return;
            case 1:
                Throwable error = (Throwable) this.first;
                IconManager.LoadCallback loadCallback = (IconManager.LoadCallback) this.second;
                Object result = this.third;
                // A non-null throwable wins. third reaches onSuccess only when there is no error,
                // and it may itself be null.
                if (error != null) {
                    loadCallback.onError(error);
                    return;
                } else {
                    loadCallback.onSuccess(result);
                    return;
                }
            default:
                SequentialWorkExecuter taskRunner = (SequentialWorkExecuter) this.first;
                SequentialWorkExecuter.PhasedWork phasedWork = (SequentialWorkExecuter.PhasedWork) this.second;
                SequentialWorkExecuter.WorkState workState = (SequentialWorkExecuter.WorkState) this.third;
                Objects.requireNonNull(taskRunner);
                // The phase is applied before signal, so the runner is signalled only after its
                // effects are in place.
                phasedWork.finish(workState);
                taskRunner.signal();
                return;
        }
    }
}
