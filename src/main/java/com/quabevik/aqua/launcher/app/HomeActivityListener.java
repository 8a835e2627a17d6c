/*
 * Serves HomeActivity as a shared listener, with kind choosing what a preference change does. Kind
 * 1 reschedules the activity's deferredAction on the workspace view. Any other kind rebuilds the
 * floating icon from the preference's current value. onDismiss ignores kind: it refreshes the icon
 * held in iconLabelView and then clears that reference.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.settings.FloatingIconType;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.ui.FloatingHelpViewController;
import kotlin.jvm.internal.Intrinsics;

public final class HomeActivityListener implements PendingShortcutInstaller.Host, PrefsHelper.OnPrefsChangeListener, FolderDetailView.OnDismissListener {
    /**
     * 1 selects the deferred-action reschedule in onPrefsChange, and every other value selects the
     * floating icon rebuild.
     */
    public final int kind;

    public final HomeActivity activity;

    public HomeActivityListener(HomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        HomeActivity homeActivity = this.activity;
        Intrinsics.checkNotNullParameter(homeActivity, "this$0");
        // The refresh has to read iconLabelView before the next line nulls it.
        WorkspaceView.refreshIcon(homeActivity.getApplicationContext(), homeActivity.iconLabelView);
        homeActivity.iconLabelView = null;
    }

    @Override
    public void onPrefsChange(Context context, PrefsHelper.Key key) {
        switch (this.kind) {
            case 1:
                HomeActivity homeActivity = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                FrameLayout frameLayout = homeActivity.workspaceView;
                if (frameLayout != null) {
                    // Removing before posting means several preference changes before the queue
                    // runs lead to a single deferredAction run instead of one per change. With no
                    // workspace view, nothing is scheduled.
                    frameLayout.removeCallbacks(homeActivity.deferredAction);
                }
                FrameLayout frameLayout2 = homeActivity.workspaceView;
                if (frameLayout2 != null) {
                    frameLayout2.post(homeActivity.deferredAction);
                }
                break;

            default:
                HomeActivity floatingActivity = this.activity;
                Intrinsics.checkNotNullParameter(floatingActivity, "this$0");
                Intrinsics.checkNotNullParameter(key, "key");
                WorkspaceView workspaceView = floatingActivity.workspaceView;
                // Without a workspace view the change is ignored: no icon is removed and none is
                // added.
                if (workspaceView != null) {
                    FloatingHelpViewController floatingHelpController = workspaceView.floatingIconHolder;
                    if (floatingHelpController != null) {
                        ImageView iconView = floatingHelpController.iconView;
                        if (iconView != null) {
                            // The old icon leaves the view and the controller before the new type
                            // is checked. An icon is therefore only present afterwards if
                            // addFloatingIcon adds one.
                            workspaceView.removeView(iconView);
                        }
                        floatingHelpController.iconView = null;
                    }
                    FloatingIconType.Companion companion = FloatingIconType.Companion;
                    Object value = key.getValue(context);
                    Intrinsics.checkNotNullExpressionValue(value, "key.getValue(context)");
                    // The stored value is cast to String and mapped to a FloatingIconType. A type
                    // with no drawable leaves the workspace with no floating icon.
                    if (companion.fromId((String) value).hasIconDrawable()) {
                        floatingActivity.addFloatingIcon();
                    }
                }
                break;
        }
    }
}
