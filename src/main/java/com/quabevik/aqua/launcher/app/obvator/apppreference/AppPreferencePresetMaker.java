/*
 * Runs in the background to choose and fill in a default component for each app kind. It only does
 * work when the stored country differs from the current one, when forced, or when no preset was
 * ever saved. It loads the preference items, classifies installed apps into kinds, and resolves
 * each kind's candidates through a fixed cascade: single candidate, highest launch count, desktop
 * shortcuts, system app for the kind, remote auto-select, and finally the alphabetically first
 * label. Results are written into the AppMatchItem objects. onPostExecute saves the success flag
 * and country, then hands the items to the listener.
 */
package com.quabevik.aqua.launcher.app.obvator.apppreference;

import app.quatalio.AppMatchItem;

import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import com.quabevik.aqua.launcher.app.obvator.appkind.AppKindGetter;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.FakeItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AppPreferencePresetMaker extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private AppPrefsPresetListener appPrefsPresetListener;
    private AppPreferencePreset appPreferencePreset;
    private boolean isForcePreset;
    /**
     * Set only in doInBackground, and it compares the country code alone, not the language.
     */
    private boolean isLocaleChanged = false;
    private FakeItemData.SystemAppKind.CachedActivityInfo cachedActivityInfo;
    /**
     * Stays null until loaded, and is passed to the listener even on failure, possibly null or
     * only partly filled.
     */
    private List<AppMatchItem> appPreferenceDatas = null;

    public AppPreferencePresetMaker(Context context, AllApps allApps, Desktop desktop, AppPrefsPresetListener appPrefsPresetListener, boolean isForcePreset) {
        this.context = context;
        this.appPrefsPresetListener = appPrefsPresetListener;
        this.isForcePreset = isForcePreset;
        this.appPreferencePreset = new AppPreferencePreset(context, allApps, desktop);
    }

    public AppPreferencePresetMaker(Context context, AppPrefsPresetListener appPrefsPresetListener, boolean isForcePreset) {
       this(context, null, null, appPrefsPresetListener, isForcePreset);
    }

    /**
     * Must be set before execution to take effect. When it is null, activities are queried, and a
     * cache is built later for the kinds in use.
     */
    public void setCachedActivityInfo(FakeItemData.SystemAppKind.CachedActivityInfo cachedActivityInfo) {
        this.cachedActivityInfo = cachedActivityInfo;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String currentLocale = Locale.getDefault().getCountry();
            if (!AppPreferencePrefs.APPPREFERENCE_LOCALE.getValue(context).equals(currentLocale)) {
                isLocaleChanged = true;
            }

            if (isLocaleChanged || isForcePreset || !AppPreferencePrefs.IS_SET_APPPREFERENCE.getValue(context)) {
                // The refresh is forced when the call was forced or the country changed. The
                // non-short-circuit | yields the same result as || here.
                appPreferenceDatas = AppPreferenceGetter.getAppPreferenceIfNeedRefresh(context, isForcePreset | isLocaleChanged);

                if (appPreferenceDatas == null || appPreferenceDatas.size() == 0) return false;

                Map<String, AppMatchItem> appPrefsAppKindMapping = new HashMap<String, AppMatchItem> ();
                for (AppMatchItem appPreferenceData : appPreferenceDatas) {
                    // After a country change, only items without a component are re-decided, so
                    // existing choices are kept. Otherwise every item is redone. Items sharing a
                    // kind leave only the last one in the map.
                    if (!isLocaleChanged || appPreferenceData.getComponentName() == null) {
                        appPrefsAppKindMapping.put(appPreferenceData.getAppKind(), appPreferenceData);
                    }
                }

                if (isCancelled()) return false;

                Map<ComponentName, AppPreferencePreset.AppPrefsPresetAppInfo> appPrefsPresetAppInfoList = appPreferencePreset.getAppPrefsPresetAppInfo(cachedActivityInfo);

                if (appPrefsPresetAppInfoList == null || appPrefsPresetAppInfoList.isEmpty()) return false;

                if (isCancelled()) return false;

                Map<ComponentName, String> cmpNameWithAppKind = AppKindGetter.getAppKindIfNeedUpdate(context, appPrefsPresetAppInfoList.keySet(), false);

                if (isCancelled()) return false;

                Map<String, List<ComponentName>> presetCandidate = new LinkedHashMap<String, List<ComponentName>> ();
                if (cmpNameWithAppKind != null) {
                    for (ComponentName cmpName : cmpNameWithAppKind.keySet()) {
                        String appKind = cmpNameWithAppKind.get(cmpName);
                        // Only kinds present among the preference items collect candidates, and
                        // they keep the order in which the classification map yields them.
                        if (appPrefsAppKindMapping.containsKey(appKind)) {
                            List<ComponentName> cmpNames = presetCandidate.get(appKind);
                            if (cmpNames == null) {
                                cmpNames = new ArrayList<ComponentName>();
                            }
                            cmpNames.add(cmpName);
                            presetCandidate.put(appKind, cmpNames);
                        }
                    }
                }

                if (isCancelled()) return false;

                // The kinds are copied to an array because the loop below removes resolved kinds
                // from presetCandidate. Iterating its key set directly would throw
                // ConcurrentModificationException.
                String[] appKinds = presetCandidate.keySet().toArray(new String[0]);

                Set<FakeItemData.SystemAppKind> appKindSet = new HashSet<FakeItemData.SystemAppKind>();
                for (String appKind : appKinds) {
                    try {
                        // The name is passed to valueOf unchanged, so a kind that does not exactly
                        // match an enum constant is skipped silently.
                        appKindSet.add(FakeItemData.SystemAppKind.valueOf(appKind));
                    } catch (Throwable e) {
                    }
                }

                if (cachedActivityInfo == null) {
                    // The cache covers only the kinds collected above and is reused by the
                    // system-app lookup in the loop.
                    cachedActivityInfo = FakeItemData.SystemAppKind.createCachedActivityInfo(context, appKindSet);
                }

                // Each stage narrows cmpNames in place, and the kind is settled as soon as one
                // candidate remains. Example: three apps with counts 4, 4 and 1 leave two. If
                // exactly one of those is on the desktop it wins; otherwise the system lookup is
                // tried.
                for (String appKind : appKinds) {
                    if (isCancelled()) return false;
                    List<ComponentName> cmpNames = presetCandidate.get(appKind);
                    if (cmpNames.size() == 1) {
                        AppMatchItem appPrefsdata = appPrefsAppKindMapping.get(appKind);
                        appPrefsdata.setComponentName(cmpNames.get(0));
                        presetCandidate.remove(appKind);
                    } else {
                        appPreferencePreset.executeCountOrder(cmpNames);
                        if (cmpNames.size() == 1) {
                            AppMatchItem appPrefsdata = appPrefsAppKindMapping.get(appKind);
                            appPrefsdata.setComponentName(cmpNames.get(0));
                            presetCandidate.remove(appKind);
                        } else {
                            List<ComponentName> shortcutListInDesktop = appPreferencePreset.getShortcutInDesktop();
                            appPreferencePreset.refreshPrestCandidateFromShortcutInDesktop(cmpNames, shortcutListInDesktop);
                            if (cmpNames.size() == 1) {
                                AppMatchItem appPrefsdata = appPrefsAppKindMapping.get(appKind);
                                appPrefsdata.setComponentName(cmpNames.get(0));
                                presetCandidate.remove(appKind);
                            } else {
                                // If no system app is found, the kind stays in presetCandidate
                                // with its narrowed list and goes on to the remote auto-select.
                                ComponentName systemCmpName = appPreferencePreset.getPresetCandidateFromSystemAppKind(cachedActivityInfo, appKind);
                                if (systemCmpName != null) {
                                    AppMatchItem appPrefsdata = appPrefsAppKindMapping.get(appKind);
                                    appPrefsdata.setComponentName(systemCmpName);
                                    presetCandidate.remove(appKind);
                                }
                            }
                        }
                    }
                }

                // Every kind was settled locally, so the remote call is skipped.
                if (presetCandidate.size() == 0) return true;

                Map<String, List<ComponentName>> candidateResult = appPreferencePreset.getAutoSelect(presetCandidate);
                // An empty service result means failure or no match, so the local candidate lists
                // are used instead. Kinds the service omits while answering others stay unset.
                if (candidateResult.size() == 0) {
                    candidateResult = presetCandidate;
                }

                for (String appKind : candidateResult.keySet()) {
                    if (isCancelled()) return false;
                    List<ComponentName> cmpNames = candidateResult.get(appKind);

                    // A kind whose filtered list came back empty is left without a component.
                    if (cmpNames == null || cmpNames.size() <= 0) continue;

                    if (cmpNames.size() == 1) {
                        AppMatchItem appPrefsdata = appPrefsAppKindMapping.get(appKind);
                        appPrefsdata.setComponentName(cmpNames.get(0));
                    } else {
                        // When several candidates still remain, the alphabetically first label
                        // wins.
                        ComponentName cmpName = getFirstCmpNameFromSort(appPrefsPresetAppInfoList, cmpNames);
                        AppMatchItem appPrefsdata = appPrefsAppKindMapping.get(appKind);
                        appPrefsdata.setComponentName(cmpName);
                    }
                }
            } else return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The flag and country are saved only after a successful run that was not cancelled, so a
        // failed run will try again next time.
        if(result && !isCancelled()) {
            AppPreferencePrefs.IS_SET_APPPREFERENCE.setValue(context, true);
            AppPreferencePrefs.APPPREFERENCE_LOCALE.setValue(context, Locale.getDefault().getCountry());
        }
        if (appPrefsPresetListener != null) appPrefsPresetListener.onComplete(result, appPreferenceDatas);
    }

    /**
     * Uses Collections.min with case-sensitive String order on the labels. Every component in
     * cmpNames must be a key of the info map for its label to be read.
     */
    private ComponentName getFirstCmpNameFromSort(final Map<ComponentName, AppPreferencePreset.AppPrefsPresetAppInfo> appPrefsPresetAppInfoList, List<ComponentName> cmpNames) {
        ComponentName cmpName = Collections.min(cmpNames, new Comparator<ComponentName>() {
            @Override
            public int compare(ComponentName lhs, ComponentName rhs) {
                String lName = appPrefsPresetAppInfoList.get(lhs).getName();
                String rName = appPrefsPresetAppInfoList.get(rhs).getName();

                return lName.compareTo(rName);
            }
        });
        return cmpName;
    }

    public static interface AppPrefsPresetListener {
        void onComplete(boolean isSuccess, List<AppMatchItem> appPreferenceDatas);
    }
}
