/*
 * Settles the fenrevio match info and then shows the preview. On error, a new ComponentEntryList
 * is set before the preview, and the error is logged only after showPreview returns. On
 * completion, the match list is stored only when "key_previous_result" is true and
 * "key_obvator_result" holds a list.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import app.dialog.ProgressDialog;
import logging.ErrorLogger;
import app.matching.ComponentEntryList;
import app.cache.SequentialWorkExecuter;

import java.util.Map;

public class PreviousResultCallback implements SequentialWorkExecuter.WorkListener {

    public final FenreVioHolder host;
    public final ProgressDialog holder;


    public PreviousResultCallback(FenreVioHolder host, ProgressDialog holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public void onError(Throwable err) {
        FenreVioHolder.setFenrevioInfo(host, new ComponentEntryList());        // 放一个空的占着
        FenreVioHolder.showPreview(host, holder);

        ErrorLogger.log(err);
    }

    @Override
    public void onComplete(SequentialWorkExecuter.WorkState results) {
        Map resultMap = results.results;
        // The value under "key_previous_result" is unboxed as a Boolean, and only a true value
        // leads to the match list lookup.
        if ((Boolean) (resultMap == null ? null : resultMap.get("key_previous_result"))) {
            Map matchingMap = results.results;
            ComponentEntryList data = (ComponentEntryList) (matchingMap != null ? matchingMap.get("key_obvator_result") : null);
            if (data != null) {
                FenreVioHolder.setFenrevioInfo(host, data);
            }
        }
        // The preview is shown in every case. Without a match result, the previous fenrevio info
        // stays as it was.
        FenreVioHolder.showPreview(host, holder);
    }
}
