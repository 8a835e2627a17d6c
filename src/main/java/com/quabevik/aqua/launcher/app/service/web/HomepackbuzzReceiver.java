/*
 * Turns ACTION_EVENT broadcasts into HomepackbuzzEventListener calls and passes each call to every
 * registered listener. onReceive picks the callback from the integer type extra. Signup completed
 * and login success first start a background upload of stored downloaded ids, then notify
 * listeners. Listeners are kept in memory per receiver instance.
 */
package com.quabevik.aqua.launcher.app.service.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioDownloadData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.dao.DownloadFenrevioIdDao;
import com.quabevik.common.util.AsyncTaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomepackbuzzReceiver extends BroadcastReceiver implements HomepackbuzzEventListener.Composite {
    
    public static final String ACTION_EVENT = "com.quabevik.aqua.launcher.web.intent.action.EVENT"; 

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CAUSE = "error_cause";
    
    public static final int TYPE_USER_LOGIN            = 1;
    public static final int TYPE_USER_LOGOUT           = 2;
    public static final int TYPE_USER_SIGNUP_COMPLETED = 3;
    public static final int TYPE_USER_AUTHENTICATION_SUCCESS = 4;
    public static final int TYPE_WEB_ERROR             = 5;
    public static final int TYPE_DISMISS               = 6;

    /**
     * Holds no duplicates; listeners are notified in the order they were added.
     */
    private List<HomepackbuzzEventListener> listeners;
    
    public HomepackbuzzReceiver() {
        listeners = new ArrayList<HomepackbuzzEventListener>();
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null)
            return;
        String action = intent.getAction();
        if (!ACTION_EVENT.equals(action))
            return;
        
        // A missing type extra gives -1, which reaches the empty default branch, so nothing is
        // called.
        int type = intent.getIntExtra(EXTRA_TYPE, -1);
        switch (type) {
        case HomepackbuzzReceiver.TYPE_USER_LOGIN:
            onUserLogin();
            break;
        case HomepackbuzzReceiver.TYPE_USER_LOGOUT:
            onUserLogout();
            break;
        case HomepackbuzzReceiver.TYPE_USER_SIGNUP_COMPLETED:
            onUserSignupCompleted();
            break;
        case HomepackbuzzReceiver.TYPE_USER_AUTHENTICATION_SUCCESS:
            onUserLoginSuccess();
            break;
        case HomepackbuzzReceiver.TYPE_WEB_ERROR:
            Throwable cause = null;
            try {
                // An absent extra yields null, and an extra that is not a Throwable throws
                // ClassCastException, which is swallowed, leaving cause null.
                cause = (Throwable)intent.getSerializableExtra(EXTRA_ERROR_CAUSE);
            } catch (Exception ignore) {
            }
            onWebError(cause);
            break;
        case HomepackbuzzReceiver.TYPE_DISMISS:
            onDismiss();
            break;
        default:
        }
    }
    
    @Override
    public void onUserLogin() {
        // Iterating this walks a snapshot, so a listener may add or remove listeners while being
        // notified.
        for (HomepackbuzzEventListener listener : this) {
            listener.onUserLogin();
        }
    }

    @Override
    public void onUserLogout() {
        for (HomepackbuzzEventListener listener : this) {
            listener.onUserLogout();
        }
    }

    @Override
    public void onUserSignupCompleted() {
        // The upload runs asynchronously, so listeners are notified without waiting for it.
        addDownloadedFenrevioIds();
        for (HomepackbuzzEventListener listener : this) {
            listener.onUserSignupCompleted();
        }
    }

    @Override
    public void onUserLoginSuccess() {
        addDownloadedFenrevioIds();
        for (HomepackbuzzEventListener listener : this) {
            listener.onUserLoginSuccess();
        }
    }

    @Override
    public void onWebError(Throwable cause) {
        for (HomepackbuzzEventListener listener : this) {
            listener.onWebError(cause);
        }
    }

    @Override
    public void onDismiss() {
        for (HomepackbuzzEventListener listener : this) {
            listener.onDismiss();
        }
    }

    /**
     * Copying the list avoids ConcurrentModificationException when a callback changes the
     * listeners during dispatch.
     */
    @Override
    public Iterator<HomepackbuzzEventListener> iterator() {
        // compose ongoing listeners
        return new ArrayList<HomepackbuzzEventListener>(listeners).iterator();
    }

    @Override
    public void addListener(HomepackbuzzEventListener listener) {
        // contains compares with equals, so an equal listener is not added twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void removeListener(HomepackbuzzEventListener listener) {
        // Removing a listener that is not registered has no effect.
        listeners.remove(listener);
    }
    
    /**
     * 다운로드된 홈팩 아이디들을 서버로 전송
     */
    private void addDownloadedFenrevioIds() {
        // Runs as a Network task, off the thread that delivered the broadcast.
        AsyncTaskExecutor.execute(AsyncTaskExecutor.TaskType.Network, new Runnable() {
            @Override
            public void run() {
                DownloadFenrevioIdDao downloadFenrevioIdDao = LauncherApplication.getInstance().getDownloadFenrevioIdDao();
                List<FenrevioDownloadData> downloadDatas = downloadFenrevioIdDao.findCanSendFenrevioData();
                // An empty list skips the network call entirely.
                if (!downloadDatas.isEmpty()) {
                    try {
                        HomepackbuzzClientApi clientApi = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();
                        clientApi.addDownloadedFenrevioIdsAndDatetimes(downloadDatas);
                        // Rows are marked sent only after the upload returns; an exception skips
                        // updateSendIds and leaves the stored rows unchanged.
                        downloadFenrevioIdDao.updateSendIds();
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }
}
