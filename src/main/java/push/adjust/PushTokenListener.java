package push.adjust;

import com.google.android.gms.tasks.OnCompleteListener;
import tasks.ValueHolder;

import android.content.Context;

import com.adjust.sdk.Adjust;

import messaging.PushTokenResult;

import jp.co.weltalin.android.customlog.s_2;
import jp.co.weltalin.android.ult.UltConst$EventName;
import jp.co.weltalin.android.ult.UltConst$PageType;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import app.quasalio.UltTracker;

/**
 * Completion callback for a push token request. It passes the token to Adjust and sends one
 * tracking event.
 */
public final class PushTokenListener implements OnCompleteListener {
    public final Context context;
    public final s_2 logger;

    public PushTokenListener(Context context, s_2 logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public final void onComplete(ValueHolder task) {
        Context context = this.context;
        s_2 logger = this.logger;
        // Failed tasks, null results and null tokens are dropped silently. Nothing is sent to
        // Adjust and nothing is logged.
        if (task.isSuccessful()) {
            final PushTokenResult result = (PushTokenResult) task.getResult();
            if (result == null) {
                return;
            }
            String token = result.getToken();
            if (token != null) {
                Adjust.setPushToken(token, context);
                Context logContext = logger.a;
                UltConst$PageType pageType = UltConst$PageType.HOMESCREEN;
                UltConst$EventName eventName = UltConst$EventName.ADJUST_TOKEN;
                Pair[] pairs = new Pair[1];
                // Only whether the token is non-empty is logged, as "1" or "0". The token itself
                // is never logged.
                pairs[0] = new Pair<>("token", token.length() > 0 ? "1" : "0");
                UltTracker.sendEvent(logContext, pageType, eventName, MapsKt.mapOf(pairs));
            }
        }
    }
}
