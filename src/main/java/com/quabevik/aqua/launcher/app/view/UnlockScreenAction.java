/*
 * Turns off the workspace lock preference when run as a Kotlin no-argument function, reading and
 * writing it through the workspace's context, and always returns Unit.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.PrefsHelper;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import ui.ToastUtils;

public final class UnlockScreenAction implements Function0 {

    public final WorkspaceView workspace;

    public UnlockScreenAction(WorkspaceView workspaceView) {
        this.workspace = workspaceView;
    }

    @Override
    public final Object invoke() {
        FrameLayout frameLayout = this.workspace;
        Context context = frameLayout.getContext();
        PrefsHelper.BoolKey boolKey = LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace;
        // Checking first means the success toast appears only when the workspace was actually
        // locked; an unlocked workspace is left as it is.
        if (boolKey.getValue(context).booleanValue()) {
            boolKey.setValue(context, Boolean.FALSE);
            ToastUtils.showToast(frameLayout, R.string.toast_unlock_screen_success);
        }
        return Unit.INSTANCE;
    }
}
