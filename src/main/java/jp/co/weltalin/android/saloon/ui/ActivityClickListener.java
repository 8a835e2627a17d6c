/*
 * Holds several unrelated click actions behind one listener, selected by an integer id. The target
 * is kept as a plain Object and cast to the type each id expects. Id 0 closes a SearchActivity,
 * and id 1 opens an external help article from AccountManagementActivity. Any other id finishes a
 * promotion-completion flow and hands back a service URL.
 */
package jp.co.weltalin.android.saloon.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.sso.AccountManagementActivity;

import kotlin.collections.CollectionsKt;

import jp.co.weltalin.cybevio.sso.SsoTracker;
import jp.co.weltalin.cybevio.sso.fido.PromotionCompletionFragment;
import ult.LinkData;

public final class ActivityClickListener implements View.OnClickListener {
    // Selects which click action this listener performs and how target is cast
    public final int id;
    /**
     * Must be a SearchActivity for id 0, an AccountManagementActivity for id 1, and a
     * PromotionCompletionFragment otherwise; any other pairing fails the cast with
     * ClassCastException.
     */
    public final Object target;

    public ActivityClickListener(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (id) {
            case 0: {
                SearchActivity activity = (SearchActivity) this.target;
                activity.finish();
                return;
            }
            case 1: {
                // checkRepeate is called with the view before the link is logged and the browser
                // intent is started.
                AccountManagementActivity activity = (AccountManagementActivity) this.target;
                activity.checkRepeate(view);
                activity.sendLinkData(AccountManagementActivity.HELP_LINK);
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://support.example/SccLogin/s/article/H000008597"));
                // The article opens in a new task, and MULTIPLE_TASK allows a separate task even
                // if one already handles it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                activity.startActivity(intent);
                return;
            }
            default: {
                Fragment fragment = (PromotionCompletionFragment) this.target;
                // The button is disabled right away, and a task built from the view is posted to
                // run 1000 ms later on the current thread's looper.
                view.setEnabled(false);
                new Handler().postDelayed(new androidx.room.p_2(view, 22), 1000L);
                LinkData linkData = PromotionCompletionFragment.completionUltData;
                SsoTracker clickLogger = YJLoginManager.getInstance().getNotification();
                // The click is logged only when a notifier exists and the section, slk key and pos
                // value are all non-null. CollectionsKt.first throws if slkPosList is empty, so
                // the list must hold at least one entry.
                if (clickLogger != null) {
                    String sec = linkData.primary;
                    if (sec != null) {
                        String slk = CollectionsKt.first(linkData.slkPosList).key;
                        if (slk != null) {
                            String pos = CollectionsKt.first(linkData.slkPosList).value;
                            if (pos != null) {
                                clickLogger.sendClick(sec, slk, pos);
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = fragment.getArguments();
                // Passes the fragment's "service_url" argument back to the caller, or null when
                // the fragment has no arguments.
                intent.putExtra("service_url", bundle != null ? bundle.getString("service_url") : null);
                Activity activity = fragment.requireActivity();
                // RESULT_OK is returned before the activity finishes.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
        }
    }
}
