/*
 * Scans installed content providers off the main thread and reports which known launchers expose a
 * matching exported settings provider. doInBackground queries the package manager.
 * getLauncherInfos pairs each entry of LauncherKindManager.launcherKinds with the first provider
 * whose package name and authority both match. onPostExecute then turns the outcome into one of
 * three listener calls on the main thread.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;

import com.quabevik.aqua.launcher.app.AvailableLauncherWorkspaceImporter;
import com.quabevik.aqua.launcher.app.otherlauncher.OtherLauncherSelectView.LauncherInfo;

import java.util.ArrayList;
import java.util.List;

public class OtherLauncherProviderGetter extends AsyncTask<Void, Void, List<LauncherInfo>> {
    private final Context context;
    private final Listener listener;

    public OtherLauncherProviderGetter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected List<LauncherInfo> doInBackground(Void... params) {
        List<ProviderInfo> providerInfos = new ArrayList<ProviderInfo>();
        // Stays null when the query throws, which onPostExecute reports as an error, unlike an
        // empty list that only means no launcher matched.
        List<LauncherInfo> landcherInfos = null;
        try {
            providerInfos = getProviderInfo();
        } catch (RuntimeException e) {
            return landcherInfos;
        }
        landcherInfos = getLauncherInfos(providerInfos);
        return landcherInfos;
    }

    private List<LauncherInfo> getLauncherInfos(List<ProviderInfo> providerInfos) {
        List<LauncherInfo> landcherInfos = new ArrayList<LauncherInfo>();
        if (providerInfos != null) {
            for (AvailableLauncherWorkspaceImporter.LauncherKind launcherKind : LauncherKindManager.launcherKinds) {
                for (ProviderInfo pi : providerInfos) {
                    // Providers that are not exported are skipped, since other apps cannot query
                    // them. The break keeps at most one entry per kind.
                    if (launcherKind.getPackageName().equals(pi.packageName)
                            && launcherKind.getAuthority().equals(pi.authority) && pi.exported) {
                        landcherInfos.add(new LauncherInfo(pi, launcherKind));
                        break;
                    }
                }
            }
        }
        return landcherInfos;
    }

    @Override
    protected void onPostExecute(List<LauncherInfo> result) {
        super.onPostExecute(result);
        if (listener != null) {
            // Null from a failed query gives onLoadingFailed(true), an empty list gives
            // onLoadingFailed(false); for example two matched kinds give a list of size 2 passed
            // to onLoadingCompleted.
            if (result == null) {
                listener.onLoadingFailed(true);
            } else if (result.size() == 0) {
                listener.onLoadingFailed(false);
            } else {
                listener.onLoadingCompleted(result);
            }
        }
    }

    public interface Listener {
        void onLoadingCompleted(List<LauncherInfo> availables);

        void onLoadingFailed(boolean errorOccured);
    }

    private List<ProviderInfo> getProviderInfo() {
        // A null process name asks for providers of all processes, so the uid argument filters
        // nothing.
        return context.getPackageManager().queryContentProviders(null, 0, 0);
    }
}
