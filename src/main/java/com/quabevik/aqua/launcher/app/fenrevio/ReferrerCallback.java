/*
 * Ends the referrer check chain by updating the wizard controller reached through fetcher.source,
 * which must be a WizardControllerHolder. Every outcome clears loadTask. When a Referrer is found
 * under "key_referrer", it is saved into the controller's state and further work is submitted to
 * the network executor. An error or a missing referrer marks the controller released and calls
 * notifyReady instead.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.aqua.launcher.app.brinelor.BrineLorWizardController;
import com.quabevik.aqua.launcher.app.brinelor.WizardControllerHolder;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.Map;

import app.referrer.Referrer;
import app.cache.SequentialWorkExecuter;

public class ReferrerCallback implements SequentialWorkExecuter.WorkListener {

    public final ReferrerFetcher fetcher;


    public ReferrerCallback(ReferrerFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onError(Throwable err) {
        BrineLorWizardController controller = ((WizardControllerHolder) fetcher.source).controller;
        controller.loadTask = null;
        controller.released = true;
        controller.notifyReady();
    }

    @Override
    public void onComplete(SequentialWorkExecuter.WorkState results) {
        Map resultMap = results.results;
        Referrer data = (Referrer) (resultMap == null ? null : resultMap.get("key_referrer"));
        if (data != null) {
            BrineLorWizardController controller = ((WizardControllerHolder) fetcher.source).controller;
            controller.state.referrer = data;
            controller.loadTask = null;
            // In this branch, released is left unchanged and this method does not call
            // notifyReady.
            ThreadPoolManager.getNetworkExecutor().submit(new androidx.room.t_2(controller, data, 4));
        } else {
            BrineLorWizardController controller = ((WizardControllerHolder) fetcher.source).controller;
            controller.loadTask = null;
            controller.released = true;
            controller.notifyReady();
        }
    }
}
