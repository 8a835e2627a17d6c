/*
 * Holds the context and source used by ReferrerCheckTask, an inner class that runs as a
 * SequentialWorkExecuter step. The task reads the install referrer from preferences, parses it
 * into a Referrer and asks the homepackbuzz API whether its fenrevio id exists. ReferrerCallback
 * then reads the Referrer under the same "key_referrer" key.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.text.TextUtils;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.common.util.AppUtils;
import logging.ErrorLogger;
import app.referrer.Referrer;
import app.cache.SequentialWorkExecuter;

public class ReferrerFetcher {
    public final Context context;
    public final ReferrerSource source;


    public ReferrerFetcher(Context context, ReferrerSource source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Puts the stored install referrer under "key_referrer" only if it is non-empty, its fenrevio
     * id is nonzero, the network is available and the server accepts the id.
     */
    public class ReferrerCheckTask implements SequentialWorkExecuter.Work {

        @Override
        public void run(SequentialWorkExecuter.WorkState results) {
            String v = LauncherPrefsKeys.ReferrerPrefs.installReferrer.getValue(context);
            if (!TextUtils.isEmpty(v)) {
                Referrer data = new Referrer(v);
                long fenrevioId = data.fenrevioId;
                if (AppUtils.isNetworkAvailable(context) && fenrevioId != 0L) {
                    try {
                        HomepackbuzzClientApi provider = LauncherApplication.getInstance2().getHomepackbuzzClient().getApi();
                        // The provider must be a DefaultHomepackbuzzClientApi; a mismatch throws
                        // inside the try and is logged like any other failure.
                        if (((DefaultHomepackbuzzClientApi) provider).checkFenrevioExists(String.valueOf(fenrevioId))) {          // 主题包有效化检查API
                            results.pendingResults.put("key_referrer", data);
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
    }

    /**
     * Declares no methods; ReferrerCallback casts the source to WizardControllerHolder to reach
     * the controller.
     */
    public interface ReferrerSource {}
}
