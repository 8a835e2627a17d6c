/*
 * A Runnable whose work is chosen by an integer kind and exposed as three shared instances. Kind 0
 * asks the app widget manager to validate its provider info cache. Kind 1 uploads download records
 * that have not been sent yet and then marks them sent. Any other kind does nothing.
 */
package com.quabevik.aqua.launcher.app;

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioDownloadData;
import com.quabevik.aqua.launcher.model.dao.DownloadFenrevioIdDao;

import java.util.List;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;

public final class FenrevioTask implements Runnable {
    public static final FenrevioTask NOOP_TASK;
    public static final FenrevioTask FLUSH_TASK;
    public static final FenrevioTask SEND_FENREVIO_TASK;
    public final int kind;


    static {
        // The constants are not declared in kind order: FLUSH_TASK is kind 0, SEND_FENREVIO_TASK
        // is kind 1 and NOOP_TASK is kind 2.
        FenrevioTask flushTask = new FenrevioTask(0);
        FenrevioTask sendFenrevioTask = new FenrevioTask(1);
        FenrevioTask emptyTask = new FenrevioTask(2);

        FLUSH_TASK = flushTask;
        NOOP_TASK = emptyTask;
        SEND_FENREVIO_TASK = sendFenrevioTask;

    }

    public FenrevioTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LauncherApplication.getInstance2().getAppWidgetManager().validateProviderInfoCache();
                return;
            case 1:
                DownloadFenrevioIdDao dao = LauncherApplication.getInstance2().getDownloadFenrevioIdDao();
                List<FenrevioDownloadData> downloadedFenrevioData = dao.findCanSendFenrevioData();
                // An empty list skips the API call, so nothing is marked sent.
                if (!downloadedFenrevioData.isEmpty()) {
                    try {
                        DefaultHomepackbuzzClientApi downloadApi = (DefaultHomepackbuzzClientApi) LauncherApplication.getInstance2().getHomepackbuzzClient().getApi();
                        downloadApi.addDownloadedFenrevioIdsAndDatetimes(downloadedFenrevioData);
                        // Records are marked sent only after the upload returns without throwing.
                        // If the upload throws, they stay pending for a later run.
                        dao.updateSendIds();
                    } catch (Exception e) {
                        // failures are ignored
                    }
                }
                return;
            default:
                return;
        }
    }
}
