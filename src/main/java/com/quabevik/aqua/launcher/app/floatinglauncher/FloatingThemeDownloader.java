/*
 * Runs in the background to choose one decoration from the server's list for a fenrevio, record
 * its id and version as the current floating theme in FloatingPrefs, and save it through
 * LocalQuickAccessStorage. On the main thread it then restarts the floating launcher with a
 * theme-change flag and reports the result to the listener. The controller's pending quick access
 * info is shared state. It can force WILL_SHOW on, it decides which list item is chosen, and it is
 * cleared at the end of every run, whether or not anything was fetched.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.LocalQuickAccessStorage;
import com.quabevik.aqua.launcher.app.service.UserInfo;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.LauncherUtils;

/**
 * Fetches the quick access decoration for one fenrevio, stores it locally and makes it the current
 * floating theme. The listener gets the stored item on the main thread, or null when nothing was
 * fetched.
 */
public class FloatingThemeDownloader extends AsyncTask<Void, Void, QuickAccessDecoData> {
    private Context context;
    private long fenrevioId;
    private final CompleteListener completeListener;

    public interface CompleteListener{
        public void onComplete(QuickAccessDecoData quickAccessDecoData);
    }

    public FloatingThemeDownloader(Context context, long fenrevioId, CompleteListener completeListener) {
        this.context = context;
        this.fenrevioId = fenrevioId;
        this.completeListener = completeListener;
    }

    @Override
    protected QuickAccessDecoData doInBackground(Void... params) {
        FloatingLauncherController.PendingQuickAccessInfo pendingQuickAccessInfo = LauncherApplication.getInstance().getFloatingLauncherController().getPendingQuickAccessThemeId();
        // A pending request from a notification for this same fenrevio turns WILL_SHOW on, so the
        // fetch runs even if the preference was off.
        if (pendingQuickAccessInfo != null && pendingQuickAccessInfo.fromNoti() != null && pendingQuickAccessInfo.getFenrevioId() == fenrevioId) {
            FloatingPrefs.WILL_SHOW.setValue(context, true);
        }
        boolean isWillShow = FloatingPrefs.WILL_SHOW.getValue(context);

        QuickAccessDecoData quickAccessDecoData = null;

        // When WILL_SHOW is false, no request is made and null is returned, but the pending info
        // is still cleared below.
        if (isWillShow) {
            try {
                String host = context.getString(R.string.quick_access_service_host);
                QuickAccessDecoData.QuickAccessDecoDataResponse response = LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getDecorationsByFenrevio(host, fenrevioId);
                if (response != null && response.getContent() != null && response.getContent().size() > 0) {
                    boolean isContainPendingQuickAccess = false;

                    // The pending info is read again after the network call, so the match below
                    // uses the pending state at that point rather than the state seen at the
                    // start.
                    pendingQuickAccessInfo = LauncherApplication.getInstance().getFloatingLauncherController().getPendingQuickAccessThemeId();

                    // Looks for the item whose id equals the pending theme id; on a match the loop
                    // stops with that item left in quickAccessDecoData.
                    for (int i = 0 ; i < response.getContent().size() ; i++) {
                        quickAccessDecoData = response.getContent().get(i);
                        long id = quickAccessDecoData.getId();

                        if (pendingQuickAccessInfo != null && id == pendingQuickAccessInfo.getPendingQuickAccessThemeId()) {
                            isContainPendingQuickAccess = true;

                            break;
                        }
                    }

                    // Without a match the variable still holds the last item from the loop, so it
                    // is reset to the first one. Example: for content ids [7, 9, 12], a pending id
                    // of 9 picks 9, while a pending id of 3 or no pending info picks 7.
                    if (!isContainPendingQuickAccess) {
                        quickAccessDecoData = response.getContent().get(0);
                    }

                    if (quickAccessDecoData != null) {
                        long version = quickAccessDecoData.getVersion();
                        long quickAccessDataId = quickAccessDecoData.getId();

                        // Id and version go into the prefs first; if a later step throws, they
                        // stay set while the task still returns null.
                        FloatingPrefs.FLOATING_CURRENT_THEME_ID.setValue(context, quickAccessDataId);
                        FloatingPrefs.FLOATING_CURRENT_THEME_VERSION.setValue(context, version);

                        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // The download-count call has its own catch, so its failure does not stop
                        // the item from being stored and returned.
                        try {
                            UserInfo userInfo = LauncherApplication.getInstance().getUserInfo();
                            LauncherApplication.getInstance().getHomepackbuzzClient().getApi().addDownloadDecoration(host, quickAccessDataId, userInfo.getUserId(), deviceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        boolean isUserLogin = LauncherApplication.getInstance().getHomepackbuzzClient().isLoggedIn();
                        // The item is stored under the added or unadded prefix depending on login
                        // state; an entry with the same id and version already on disk is not
                        // written again.
                        LocalQuickAccessStorage.writeData(context, quickAccessDecoData, isUserLogin);
                        LauncherApplication.getInstance().getFloatingLauncherController().getCurrentFloatingThemeItem(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the fetch or in storage makes the task report null, so the
                // listener sees no theme.
                quickAccessDecoData = null;
            }
        }

        // Cleared on every run, including when WILL_SHOW was off or the fetch failed, so a pending
        // request is used at most once.
        LauncherApplication.getInstance().getFloatingLauncherController().setPendingQuickAccessThemeId(null);

        return quickAccessDecoData;
    }

    @Override
    protected void onPostExecute(QuickAccessDecoData quickAccessDecoData) {
        // The launcher is restarted with the change flag only for a non-null result and only once
        // the launcher is initialized; the listener is called in every case.
        if (quickAccessDecoData != null && LauncherUtils.isInitiallizedLauncher()) {
            final Bundle extras = new Bundle();
            extras.putBoolean("change_floating_theme", true);
            LauncherApplication.getInstance().getFloatingLauncherController().startFloatingLauncher(context, extras);
        }

        this.completeListener.onComplete(quickAccessDecoData);
    }
}
