/*
 * Handles the completion of a Firebase instance-ID task. On success with a non-null token, it
 * registers the token with the Adjust SDK and records an ADJUST_TOKEN event on the HOMESCREEN page
 * through UltTracker. Failed tasks, null results and null tokens lead to no action.
 */
package push.adjust;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.content.Context;

import com.adjust.sdk.Adjust;

import com.google.firebase.iid.InstanceIdResult;

import jp.co.weltalin.android.customlog.BrowserIntentHelper;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import app.quasalio.UltTracker;

public final class PushTokenListener implements OnCompleteListener {
    public final Context context;
    public final BrowserIntentHelper logger;

    public PushTokenListener(Context context, BrowserIntentHelper logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public final void onComplete(Task task) {
        Context context = this.context;
        BrowserIntentHelper logger = this.logger;
        if (task.isSuccessful()) {
            final InstanceIdResult result = (InstanceIdResult) task.getResult();
            if (result == null) {
                return;
            }
            String token = result.getToken();
            if (token != null) {
                Adjust.setPushToken(token, context);
                Context logContext = logger.context;
                UltConst.PageType pageType = UltConst.PageType.HOMESCREEN;
                UltConst.EventName eventName = UltConst.EventName.ADJUST_TOKEN;
                Pair[] pairs = new Pair[1];
                // The event carries only whether the token is non-empty, as "1" or "0", not the
                // token text. An empty token still reaches Adjust and logs "0".
                pairs[0] = new Pair<>("token", token.length() > 0 ? "1" : "0");
                UltTracker.logEvent(logContext, pageType, eventName, MapsKt.mapOf(pairs));
            }
        }
    }
}
