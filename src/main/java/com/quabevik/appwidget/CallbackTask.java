package com.quabevik.appwidget;

import android.app.Activity;
import android.content.res.Resources;

import kotlin.jvm.functions.Function0;
import app.dispatch.DefaultApps;
import app.dispatch.DispatchAdapter;
import app.function.ThrowingRunnable;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Workspace;

import jp.co.weltalin.cybevio.YJLoginManager;

/**
 * Runs one of several deferred callbacks, selected by {@code kind}, on two captured values.
 */
public final class CallbackTask implements ThrowingRunnable {

    public final Object first;
    public final Object second;
    public final int kind;

    public CallbackTask(Object second,Object first,int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public final void run() {
        final int kind = this.kind;
        final Object second = this.second;
        switch (kind) {
            case 0:
                SearchRequest searchRequest = (SearchRequest) second;
                Function0 action = (Function0) first;
                AppWidgetViewManager.getInstance(searchRequest.context).reloadWidget(searchRequest.requestType, false);
                com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(searchRequest.loadingDialog);
                action.invoke();
                return;
            case 1:
                Function0 action3 = (Function0) first;
                Function0 action1 = (Function0) second;
                action3.invoke();
                action1.invoke();
                return;
            case 2:
                Workspace workspace = (Workspace) second;
                IconChooserFragment iconChooserFragment = (IconChooserFragment) first;
                int defaultPosition = IconChooserFragment.defaultPosition;
                DefaultApps.Companion companion = DefaultApps.Companion;
                Resources resources = iconChooserFragment.getResources();
                ModelTreeUtil.traverse(workspace, new DispatchAdapter(resources, 0));
                return;
            default:
                // (The other merged task, a call into another version of the login manager with an
                // activity, is left out: that method exists nowhere in this tree, and nothing
                // creates a CallbackTask with a kind other than 0 to 2.)
                return;
        }
    }

    public CallbackTask(Function0 onUploadCallback, Function0 onFinished) {
        this.kind = 1;
        this.first = onUploadCallback;
        this.second = onFinished;
    }
}
