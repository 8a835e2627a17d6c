/*
 * Builds the list of app-preference entries (kind, title, component) by merging the server's
 * preference list with the stored table, falling back to the stored table or to built-in defaults.
 * A refresh is attempted when the table is empty, when forced, or when the last saved update is
 * more than seven days old. Only getAppPreferenceWithSave persists the result and stamps the
 * update time; the plain getter reads but never writes.
 */
package com.quabevik.aqua.launcher.app.obvator.apppreference;

import app.quatalio.AppMatchItem;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.apps.service.client.HomepackbuzzAppsServiceClient;
import com.quabevik.aqua.homepackbuzz.apps.service.response.UserAppPreferenceListResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import app.launcher.kind.IntPair;
import app.obvator.DefaultAppKinds;
import com.quabevik.aqua.launcher.model.dao.ObvaTorPrefsDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppPreferenceGetter {

    /**
     * Seven days in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000.
     */
    private static final long UPDATE_DELAY_TIME = 1000L * 60L * 60L * 24L * 7L;

    /**
     * 일주일 마다 업데이트 되는 AppPreferenceList을 가져온다
     *
     * 다운로드가 불가능한 경우 로컬에 저장되어 있는 AppPreferenceList를 반환한다.
     *
     * @param context
     * @param isForceRefresh 무조건 초기화 할 지의 여부
     * @return AppPreferenceList
     */
    public static List<AppMatchItem> getAppPreferenceIfNeedRefresh(Context context, boolean isForceRefresh) {
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        final ObvaTorPrefsDao prefsDao = launcherApplication.getObvaTorPrefDao();
        List<AppMatchItem> appPrefsMappingTable = prefsDao.findAll();
        boolean isNeedRefresh = false;
        List<AppMatchItem> appPreferenceDatas = new ArrayList<AppMatchItem>();
        boolean isRefreshSuccess = true;

        if (appPrefsMappingTable.size() == 0) {
            isNeedRefresh = true;
        }

        isNeedRefresh |= isForceRefresh;

        // 마지막 업데이트 시간 검사
        long lastUpdateTime = AppPreferencePrefs.APPPREFERENCE_LAST_UPDATE_TIME.getValue(context);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime > UPDATE_DELAY_TIME) {
            isNeedRefresh = true;
        }

        // Starts true only when a refresh is planned; when none is needed it stays false, which
        // routes to the fallback below that returns the stored table.
        isRefreshSuccess = isNeedRefresh;
        if (isNeedRefresh) {
            // 네트워크 확인
            if (!LauncherApplication.isNetworkAvailable(context)) {
                isRefreshSuccess = false;
            } else {
                // 서버로 부터 AppMatchItem 가져오기
                HomepackbuzzAppsServiceClient client = launcherApplication.getHomepackbuzzAppsServiceClient();
                try {
                    UserAppPreferenceListResponse responseList = client.getAllAppPreferences();
                    if (responseList.size() > 0) {
                        for (UserAppPreferenceListResponse.UserAppPreferenceResponse response : responseList) {
                            boolean isExistAppMatchItem = false;
                            // Each stored item whose kind matches case-insensitively yields one
                            // entry with the server's kind and title but the stored component, so
                            // two stored items of one kind give two entries; stored kinds missing
                            // from the response are dropped.
                            for (AppMatchItem appPreferenceData : appPrefsMappingTable) {
                                if (appPreferenceData.getAppKind().equalsIgnoreCase(response.getKind())) {
                                    appPreferenceDatas.add(
                                            new AppMatchItem(
                                                    response.getKind(), response.getTitle(), appPreferenceData.getComponentName())
                                    );
                                    isExistAppMatchItem = true;
                                }
                            }
                            // A server kind with no stored match gets an entry with a null
                            // component.
                            if (!isExistAppMatchItem) {
                                appPreferenceDatas.add(
                                        new AppMatchItem(response.getKind(), response.getTitle(), null)
                                );
                            }
                        }
                    } else {
                        // An empty server list counts as a failure, so the stored or default list
                        // is used instead of returning nothing.
                        isRefreshSuccess = false;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    isRefreshSuccess = false;
                }
            }
        }

        // When no refresh runs or it fails (offline, exception or empty response), the stored table
        // is returned, or the built-in list when nothing is stored.
        if (!isRefreshSuccess) {
            if (appPrefsMappingTable.size() == 0) {
                // Local에 저장되어 있는 AppName & AppKind & ResIds 구성 하여 반환
                appPreferenceDatas = getAppPreferenceFromLocal(context, prefsDao);
            } else {
                appPreferenceDatas.addAll(appPrefsMappingTable);
            }
        }

        return appPreferenceDatas;
    }

    /**
     * AppPreferenceList를 가져오고, 결과가 있으면 저장한다.
     */
    public static List<AppMatchItem> getAppPreferenceWithSave(Context context, boolean isForceRefresh) {
        List<AppMatchItem> appPreferenceDatas = getAppPreferenceIfNeedRefresh(context, isForceRefresh);
        // Saves whenever the list is non-empty, including a list that came from the stored table
        // or the defaults, and each save restarts the seven-day timer.
        if (appPreferenceDatas.size() > 0) {
            saveAppPreference(context, appPreferenceDatas);
        }
        return appPreferenceDatas;
    }

    public static void saveAppPreference(Context context, List<AppMatchItem> appPreferenceDatas) {
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        ObvaTorPrefsDao prefsDao = launcherApplication.getObvaTorPrefDao();
        AppPreferencePrefs.APPPREFERENCE_LAST_UPDATE_TIME.setValue(context, System.currentTimeMillis());
        prefsDao.refreshAll(appPreferenceDatas);
    }

    /**
     * One entry per non-null mapping in DefaultAppKinds, titled from the string resource id in its
     * second value, with no component.
     */
    private static List<AppMatchItem> getAppPreferenceFromLocal(Context context, ObvaTorPrefsDao prefsDao) {
        List<AppMatchItem> appPreferenceDatas = new ArrayList<AppMatchItem>();
        final Map<String, IntPair> localPrefsList = DefaultAppKinds.defaultAppKinds;
        for (String appKind : localPrefsList.keySet()) {
            IntPair appKindData = localPrefsList.get(appKind);
            if (appKindData != null) {
                appPreferenceDatas.add(new AppMatchItem(appKind, context.getResources().getString(appKindData.second), null));
            }
        }
        return appPreferenceDatas;
    }

}
