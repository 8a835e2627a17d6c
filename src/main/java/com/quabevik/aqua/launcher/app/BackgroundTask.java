package com.quabevik.aqua.launcher.app;

import android.accounts.Account;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ProgressBar;

import app.fenrevio.icons.IconManager;
import com.quabevik.aqua.homepackbuzz.client.api.response.ServiceUrlPattern;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.AccountListDialog;
import com.quabevik.common.util.PrefsHelper;

import java.io.File;
import java.util.Objects;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import kotlin.jvm.internal.Intrinsics;
import ui.ToastUtils;
import com.quabevik.common.ui.dialog.DialogUtils;
import app.cache.SequentialWorkExecuter;
import util.ViewUtils;

/**
 * The three slots are cast per mode. Objects of the wrong type for a mode fail with
 * ClassCastException when run, not when constructed.
 */
public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public BackgroundTask(Object obj, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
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
                // 28 sets bits 2 to 4 of the default mask, so the three trailing arguments take
                // their defaults. Only intent and options are used.
                HomeActivity.startIntentWithOptions$default(homeActivity, intent, ViewUtils.makeScaleUpOptions(view), false, null, false, 28, null);
                return;
            case 1:
                Throwable th = (Throwable) this.first;
                IconManager.LoadCallback loadCallback = (IconManager.LoadCallback) this.second;
                Object obj = this.third;
                // A non-null throwable wins. third reaches onSuccess only when there is no error,
                // and it may itself be null.
                if (th != null) {
                    loadCallback.onError(th);
                    return;
                } else {
                    loadCallback.onSuccess(obj);
                    return;
                }
            case 2:
                HomepackbuzzActivity homepackbuzzActivity = (HomepackbuzzActivity) this.first;
                File file = (File) this.second;
                File file2 = (File) this.third;
                PrefsHelper.BoolKey prefKey = HomepackbuzzActivity.prefKey;
                Objects.requireNonNull(homepackbuzzActivity);
                ServiceUrlPattern[] serviceUrlPatternArr = null;
                String[] strArr = null;
                // Each fetch is cached to its file independently. A failure leaves that array null
                // and skips its write, and the UI callback still runs.
                try {
                    serviceUrlPatternArr = ((DefaultHomepackbuzzClientApi) homepackbuzzActivity.appService.value).getServiceUrlPatterns();
                    homepackbuzzActivity.jsonMapper.writeValue(file, serviceUrlPatternArr);
                } catch (Exception unused) {
                }
                try {
                    strArr = ((DefaultHomepackbuzzClientApi) homepackbuzzActivity.appService.value).getServiceFamilyHosts();
                    homepackbuzzActivity.jsonMapper.writeValue(file2, strArr);
                } catch (Exception unused2) {
                }
                homepackbuzzActivity.runOnUiThread(new androidx.room.w(homepackbuzzActivity, serviceUrlPatternArr, strArr, 5));
                return;
            case 3:
                ((HomepackbuzzActivity.HomepackbuzzWebClient) this.first).this$0.windowManager.showWindow((String) this.second, (String) this.third);
                return;
            case 4:
                Account[] accountArr = (Account[]) this.first;
                AccountListDialog listDialog = (AccountListDialog) this.third;
                View view2 = (View) this.second;
                int i = BadgeSettingsActivity.DEFAULT_INDEX;
                // A null or empty account list dismisses the dialog and shows a failure toast
                // instead of the list.
                if (accountArr != null && accountArr.length != 0) {
                    listDialog.loading = false;
                    ProgressBar progressBar = listDialog.progressBar;
                    // Without a progress bar, loading is cleared but the list stays as it was.
                    if (progressBar != null) {
                        // 8 is View.GONE and 0 is View.VISIBLE.
                        progressBar.setVisibility(8);
                        listDialog.listView.setVisibility(0);
                        listDialog.listView.setAlpha(1.0f);
                        listDialog.listView.setAdapter(listDialog.new ItemAdapter(listDialog.getContext(), listDialog.items));
                        return;
                    }
                    return;
                }
                DialogUtils.safeDismiss(listDialog);
                ToastUtils.showToast(view2, R.string.toast_msg_get_gmail_account_failed);
                return;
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

    /**
     * Parameter order differs from slot order: view goes to second and listDialog to third,
     * matching the casts in mode 4.
     */
    public BackgroundTask(Account[] accounts, AccountListDialog listDialog, View view) {
        this.mode = 4;
        this.first = accounts;
        this.third = listDialog;
        this.second = view;
    }
}
