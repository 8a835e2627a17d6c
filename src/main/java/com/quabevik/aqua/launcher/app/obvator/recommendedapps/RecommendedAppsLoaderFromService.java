/*
 * Loads recommended apps for one component, in the background as an AsyncTask or directly through
 * loadRecommendedApps. It first tries the recommended-apps cache by package name and, if that
 * yields nothing, asks the apps service. It then turns each entry into a RecommendItem, replacing
 * entries that match the application data cache with items built from that data. A non-empty
 * result is saved back to the cache, and each item's app kind is recorded. onPostExecute then
 * reports the list, or the error that stopped the load, to the listener.
 */
package com.quabevik.aqua.launcher.app.obvator.recommendedapps;

import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import com.quabevik.aqua.homepackbuzz.apps.service.client.HomepackbuzzAppsServiceClient;
import com.quabevik.aqua.homepackbuzz.apps.service.response.RecommendedAppListResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.ApplicationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RecommendedAppsLoaderFromService extends AsyncTask<Void, Void, Collection<RecommendItem>> implements RecommendedAppsLoader {
    private Context context;
    private String appKind;
    private final ComponentName componentName;
    private int iconWidth;
    private final OnLoadCompleteListener completeListener;
    /**
     * Set only by the catch block in loadRecommendedApps, and read by onPostExecute when the
     * result is null.
     */
    private Throwable t;

    public RecommendedAppsLoaderFromService(Context context, String appKind, ComponentName componentName, int iconWidth, OnLoadCompleteListener completeListener) {
        this.context = context;
        this.appKind = appKind;
        this.componentName = componentName;
        this.iconWidth = iconWidth;
        this.completeListener = completeListener;
    }

    @Override
    protected Collection<RecommendItem> doInBackground(Void... params) {
        return loadRecommendedApps();
    }

    @Override
    protected void onPostExecute(Collection<RecommendItem> result) {
        // With no listener the result is dropped.
        if (completeListener == null)
            return;

        // A null result comes only from the catch block; an empty list still counts as completed.
        if (result != null)
            completeListener.onCompleted(appKind, result);
        else
            completeListener.onCancelled(t);
    }

    @Override
    public Collection<RecommendItem> loadRecommendedApps() {
        List<RecommendItem> itemList = new ArrayList<RecommendItem>();
        try {
            String packageName = componentName.getPackageName();
            // load from cache
            List<RecommendItem> tempList = LauncherApplication.getInstance().getRecommendedAppsCache().loadRecommendedItems(packageName);
            if (tempList == null)
                tempList = new ArrayList<RecommendItem>();

            // Cached items skip the service call but still go through the conversion loop below.
            if (tempList.size() == 0) { // fail load from cache
                // load from service
                String requestAppKind = appKind;
                ApplicationData appData = LauncherApplication.getInstance().getApplicationDataCache().get(componentName, 1);
                // Non-system apps that are found in the data cache are requested without a kind;
                // unknown apps and system apps send appKind.
                if (appData != null && !appData.isSystemApplication()) {
                    // non-system apps are requested without an app kind
                    requestAppKind = null;
                }

                HomepackbuzzAppsServiceClient client = LauncherApplication.getInstance().getHomepackbuzzAppsServiceClient();
                RecommendedAppListResponse listResponse = client.getRecommendAppList(packageName, requestAppKind, iconWidth);

                List<RecommendedAppListResponse.RecommendAppResponse> list = listResponse.getItems();
                for (RecommendedAppListResponse.RecommendAppResponse response : list) {
                    RecommendItem recommendItem = new RecommendItem();
                    // "tempClass" marks an item known only by its package name; the loop below
                    // checks for this marker to choose how to look the item up.
                    recommendItem.setComponentName(new ComponentName(response.getPackageName(), "tempClass"));
                    recommendItem.setTitle(response.getTitle());
                    recommendItem.setIconUrl(response.getIconUrl());
                    // A missing kind becomes "Unknown", which RecommendItemComparator treats as
                    // having no kind.
                    recommendItem.setAppKind((response.getKind() != null) ? response.getKind() : "Unknown");

                    tempList.add(recommendItem);

                    // Storing the URL lets RecommendedAppsIconLoader find the icon without asking
                    // the service again.
                    LauncherApplication.getInstance().getRecommendedPacakgeToUrlCache()
                            .saveRecommendPackageToIconUrl(recommendItem.getComponentName().getPackageName(), recommendItem.getIconUrl()); // saved url to cache
                }
            }

            for(RecommendItem item : tempList) {
                List<ApplicationData> appDataList = null;
                // Items with a real class name are looked up exactly; items with the marker are
                // looked up by package and may match several entries.
                if (!item.getComponentName().getClassName().equals("tempClass")) {
                    ApplicationData appData = LauncherApplication.getInstance().getApplicationDataCache().get(item.getComponentName(), 0);
                    if (appData != null)
                        appDataList = Arrays.asList(appData);
                } else {
                    appDataList = LauncherApplication.getInstance().getApplicationDataCache().getAppDataListByPackageName(item.getComponentName().getPackageName(), 0);
                }

                if (appDataList != null) {
                    List<ApplicationData> applicationDataList = new ArrayList<ApplicationData>();
                    // With several matches and a known kind, only the first entry of that kind is
                    // kept, for example the first of entries of kinds A, B, A when appKind is A;
                    // if none match, the item adds nothing.
                    if (appDataList.size() > 1 && appKind != null) {
                        // only the first app matching the app kind is taken
                        for (ApplicationData appData : appDataList) {
                            if (appKind.equals(appData.getAppKind())) {
                                applicationDataList.add(appData);
                                break;
                            }
                        }
                    } else {
                        applicationDataList.addAll(appDataList);
                    }

                    for (int i = 0; i < applicationDataList.size(); i ++) {
                        ApplicationData appData = applicationDataList.get(i);
                        // except RecommendItem installed application on disabled state
                        if (!appData.isDisabled()) {
                            RecommendItem recommendItem = new RecommendItem();
                            recommendItem.setApplicationData(appData);
                            itemList.add(recommendItem);
                        }
                    }
                } else {
                    // Items not found in the data cache are kept as they are, with their title and
                    // icon URL.
                    itemList.add(item);
                }
            }

            if (itemList.size() > 0) {
                // Only a non-empty result is cached, so an empty result leads to a new service
                // request next time.
                LauncherApplication.getInstance().getRecommendedAppsCache().saveRecommendedApps(packageName, itemList);
                for(RecommendItem item : itemList)
                    LauncherApplication.getInstance().getAppKindCache().putAppKind(item.getComponentName(), item.getAppKind());
            }

        } catch (Throwable t) {
            t.printStackTrace();
            this.t = t;
            return null;
        }

        return itemList;
    }

}
