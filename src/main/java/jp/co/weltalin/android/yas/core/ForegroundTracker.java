/*
 * Counts started activities across the application to tell whether the app is in the foreground,
 * and drives YasCore.sender: each activity start calls its start, and each stop calls its flush.
 * Only the started and stopped callbacks do work. The count changes before the sender call, so a
 * failing sender does not affect isForeground.
 */
package jp.co.weltalin.android.yas.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Objects;

import kotlinx.coroutines.c0_2;

/**
 * フォアグラウンド状態を追跡するクラスです。
 *
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            synchronized (this) {
                // Example: activity A starts (1), then B starts (2), then A stops (1), and the app
                // is still foreground; only when B stops does the count reach 0.
                startedCount++;
            }
            Objects.requireNonNull(YasCore.getInstance());
            YasCore.sender.start();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            synchronized (this) {
                startedCount--;
            }
            // A null instance throws here, and the outer catch silently skips the flush. Errors
            // from flush itself are logged by the inner catch.
            Objects.requireNonNull(YasCore.getInstance());
            try {
                YasCore.sender.flush();
            } catch (Throwable e) {
                c0_2.logError("バッファリングされたログの送信処理に失敗しました。");
                c0_2.logStackTrace(e);
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * フォアグラウンド状態かどうかを返します。
     *
     * @return フォアグラウンド（いずれかのアクティビティがStart状態）の場合true, それ以外はfalse
     */
    public boolean isForeground() {
        synchronized (this) {
            return startedCount > 0;
        }
    }
}
