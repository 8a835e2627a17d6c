/*
 * Keeps one AppPreferencePresetMaker run at a time and fans its result out to every listener that
 * asked while it was running. Callers go through refreshAppPrefs; if a run is pending or running
 * they simply join it, otherwise a new run starts on the network executor with the current AllApps
 * and desktop. The load status flips to LOADING when a run starts and back to IDLE once all queued
 * listeners were notified.
 */
package com.quabevik.aqua.launcher.app.obvator.apppreference;

import app.quatalio.AppMatchItem;

import android.content.Context;
import android.os.AsyncTask;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class AppPreferenceLoadManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile AppPreferenceLoadManager instance;

    public static final int APP_PREFERENCE_IDLE = 0;
    public static final int APP_PREFERENCE_LOADING = 1;

    private int appPreferenceLoadStatus = APP_PREFERENCE_IDLE;

    private AppPreferencePresetMaker appPrefsPresetMaker;

    private List<AppPreferencePresetMaker.AppPrefsPresetListener>  regListeners = new ArrayList<AppPreferencePresetMaker.AppPrefsPresetListener>();

    private AppPreferenceLoadManager() {
    }

    public static AppPreferenceLoadManager getInstance() {
        if (instance == null) {
            synchronized (AppPreferenceLoadManager.class) {
                if (instance == null) {
                    instance = new AppPreferenceLoadManager();
                }
            }
        }
        return instance;
    }

    public synchronized void refreshAppPrefs(Context context, AppPreferencePresetMaker.AppPrefsPresetListener l, boolean isForcePreset, FakeItemData.SystemAppKind.CachedActivityInfo cachedActivityInfo) {
        // Registered before the running check, so a caller that joins an existing run is still
        // notified by that run's completion callback.
        registListener(l);
        if (appPrefsPresetMaker != null) {
            AsyncTask.Status status = appPrefsPresetMaker.getStatus();
            if (status == AsyncTask.Status.RUNNING || status == AsyncTask.Status.PENDING) {
                // 이미 실행 중이면 등록된 리스너는 완료 시 함께 호출된다
                return;
            }
        }
        final AllApps allApps = LauncherApplication.getInstance().getAllApps();
        // Stays null when the workspace view, its desktop view or a Desktop tag is missing.
        Desktop desktop = null;
        WorkspaceView workspaceView = LauncherApplication.getInstance().getWorkspaceView();
        if (workspaceView != null) {
            DesktopView desktopView = workspaceView.getDesktopView();
            if (desktopView != null) {
                Object tag = desktopView.getTag();
                if (tag instanceof Desktop) {
                    desktop = (Desktop) tag;
                }
            }
        }
        appPrefsPresetMaker = new AppPreferencePresetMaker(context, allApps, desktop, new AppPreferencePresetMaker.AppPrefsPresetListener() {
            @Override
            public void onComplete(boolean isSuccess, List<AppMatchItem> data) {
                // Each listener is removed before it is called, draining the queue in registration
                // order so the next run starts with an empty list.
                while (regListeners.size() > 0) {
                    AppPreferencePresetMaker.AppPrefsPresetListener l = regListeners.remove(0);
                    l.onComplete(isSuccess, data);
                }
                setAppPrefsLoadStatus(AppPreferenceLoadManager.APP_PREFERENCE_IDLE);
            }
        }, isForcePreset);
        appPrefsPresetMaker.setCachedActivityInfo(cachedActivityInfo);
        appPrefsPresetMaker.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
        // Set after the task is submitted; the completion callback resets it to IDLE.
        setAppPrefsLoadStatus(AppPreferenceLoadManager.APP_PREFERENCE_LOADING);
    }

    public int getAppPrefsLoadStatus() {
        return appPreferenceLoadStatus;
    }

    private void setAppPrefsLoadStatus(int status) {
        this.appPreferenceLoadStatus = status;
    }

    private void registListener(AppPreferencePresetMaker.AppPrefsPresetListener l) {
        this.regListeners.add(l);
    }
}
