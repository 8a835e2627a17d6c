/*
 * Carries one item's component name, version number, icon, raw extra bytes, preview rectangle and
 * system app kind. The nested SystemAppKind enum links installed system activities to roles such
 * as dialer, camera or calendar, in both directions. Each kind owns a list of probe intents,
 * filled once in its static block, and an optional name matcher. querySystemActivities resolves
 * one intent and keeps only activities of system-flagged apps. The kind lookups try those resolved
 * activities first and fall back to the name matchers in declaration order, while the reverse
 * lookup picks a launcher entry either by fresh queries or from a CachedActivityInfo built
 * beforehand by createCachedActivityInfo.
 */
package com.quabevik.aqua.launcher.model;

import app.cache.FakeAppUtil;
import app.cache.SystemUtil;

import logging.ErrorLogger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FakeItemData {

    /**
     * Activity class name that both kind lookups treat as a wildcard: when a resolved candidate
     * has this class name, any component from the same package gets that candidate's kind,
     * whatever the component's own class is.
     */
    private static final String SONY_DEVICE_CONTACT_NAME = "com.sonyericsson.android.socialphonebook.activities.SocialPhonebookActivity";

    private byte[] extraDatas;
    private ComponentName appComponentName;
    private int appCmpVersion;
    private Bitmap icon;

    /**
     * Null until setSystemAppKind is called; nothing in this class derives it from
     * appComponentName.
     */
    private SystemAppKind systemAppKind;

    /**
     * Preview rectangle values are all zero until the setters run, and no check ties width or
     * height to the offsets or rejects negative values.
     */
    private int previewOffsetX = 0;
    private int previewOffsetY = 0;
    private int previewWidth = 0;
    private int previewHeight = 0;

    public int getAppCmpVersion() {
        return appCmpVersion;
    }

    public ComponentName getAppComponentName() {
        return appComponentName;
    }

    public byte[] getExtraDatas() {
        return extraDatas;
    }

    public Bitmap getIcon() {
        return icon;
    }
    
    public int getPreviewHeight() {
		return previewHeight;
	}
    
    public int getPreviewOffsetX() {
		return previewOffsetX;
	}
    
    public int getPreviewOffsetY() {
		return previewOffsetY;
	}
    
    public int getPreviewWidth() {
		return previewWidth;
	}
    
    public SystemAppKind getSystemAppKind() {
        return systemAppKind;
    }
    
    public void setAppCmpVersion(int appCmpVersion) {
        this.appCmpVersion = appCmpVersion;
    }

    public void setAppComponentName(ComponentName appComponentName) {
        this.appComponentName = appComponentName;
    }

    public void setExtraDatas(byte[] extraDatas) {
        this.extraDatas = extraDatas;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
    
    public void setPreviewHeight(int previewHeight) {
		this.previewHeight = previewHeight;
	}
    
    public void setPreviewOffsetX(int previewOffsetX) {
		this.previewOffsetX = previewOffsetX;
	}
    
    public void setPreviewOffsetY(int previewOffsetY) {
		this.previewOffsetY = previewOffsetY;
	}
    
    public void setPreviewWidth(int previewWidth) {
		this.previewWidth = previewWidth;
	}
    
    public void setSystemAppKind(SystemAppKind systemAppKind) {
        this.systemAppKind = systemAppKind;
    }
    
    /**
     * Declaration order is the priority order, because every lookup walks values() or an EnumMap
     * keyed by this enum and the first kind that matches wins; a component matching both DIALER
     * and CONTACTS is reported as DIALER.
     */
    public enum SystemAppKind {
        DIALER, MMS, CONTACTS, BROWSER,
        GALLERY, EMAIL, CALCULATOR, CAMERA, CLOCK, MUSIC,
        CALENDAR, PLAYSTORE, SYSTEM_SETTINGS, VIDEO_PLAYER;

        /**
         * Snapshot built by createCachedActivityInfo: activityInfos holds system launcher
         * activities, and appKindActivityInfos holds, for each requested kind, the system
         * activities resolving that kind's intents. Both are public mutable collections, and they
         * keep whatever was installed when the snapshot was taken until it is rebuilt.
         */
        public static class CachedActivityInfo {
            public List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();
            public Map<SystemAppKind, List<ActivityInfo>> appKindActivityInfos = new HashMap<SystemAppKind, List<ActivityInfo>>();
        }

        /**
         * Probe intents for this constant, filled only by the static block below; their order
         * matters because resolved activities are appended in that order and the lookups return
         * the first match.
         */
        private List<Intent> intentList = new ArrayList<Intent>();
        /**
         * Null for BROWSER and SYSTEM_SETTINGS, which the static block gives no matcher, so those
         * kinds are found only through their intents.
         */
        private AlternativeAppMatcher alternativeMatcher;

        /**
         * Fallback test that decides by name alone whether a component belongs to a kind, used
         * only when no resolved activity matched.
         */
        public interface AlternativeAppMatcher {
            boolean matches(PackageManager packageManager, ComponentName candidateComponentName);
        }

        /**
         * Case-insensitive substring test on the component's short flattened form, which includes
         * both package and class, so "dial" matches a package named com.example.dialer as well as
         * a class named DialActivity.
         */
        public static class ComponentNameMatcher implements AlternativeAppMatcher {
            private String[] partialNames;

            public ComponentNameMatcher(String... names) {
                this.partialNames = names;
            }

            // only the first partial name is compared
            @Override
            public boolean matches(PackageManager packageManager, ComponentName candidateComponentName) {
                // An empty names array never matches; Locale.ENGLISH keeps the lowercasing
                // independent of the device locale, where for example a Turkish locale would turn
                // "I" into a dotless i.
                if (partialNames.length > 0) {
                    String name = partialNames[0];
                    return candidateComponentName.flattenToShortString().toLowerCase(Locale.ENGLISH).contains(name.toLowerCase(Locale.ENGLISH));
                }

                return false;
            }
        };

        static {
            DIALER.intentList.add(new Intent(Intent.ACTION_DIAL));
            DIALER.intentList.add(new Intent().setComponent(new ComponentName("com.android.contacts", "com.android.contacts.activities.DialtactsActivity")));
            DIALER.alternativeMatcher = new ComponentNameMatcher("dial");

            // Several intents per kind widen the search: a kind claims a component when any one of
            // its intents resolves to it.
            MMS.intentList.add(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("mms:")));
            MMS.intentList.add(new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms"));
            MMS.intentList.add(new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/gtalk-messages"));
            MMS.intentList.add(new Intent(Intent.ACTION_MAIN).setType("vnd.android-dir/mms-sms"));
            MMS.alternativeMatcher = new ComponentNameMatcher("mms");

            CONTACTS.intentList.add(new Intent(Intent.ACTION_SEARCH).setType("vnd.android.cursor.dir/contact"));
            CONTACTS.intentList.add(new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.item/contact"));
            CONTACTS.alternativeMatcher = new ComponentNameMatcher("contacts");

            BROWSER.intentList.add(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http:")));

            GALLERY.intentList.add(new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/image"));
            GALLERY.intentList.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_GALLERY));
            GALLERY.intentList.add(new Intent("com.sonyericsson.album.ACTION_MAIN")); // For Sony Xperia
            GALLERY.alternativeMatcher = new ComponentNameMatcher("gallery", "photo");

            EMAIL.intentList.add(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("content://ui.email.android.com/view/mailbox")));
            EMAIL.alternativeMatcher = new ComponentNameMatcher("email");

            CALCULATOR.intentList.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR));
            CALCULATOR.alternativeMatcher = new ComponentNameMatcher("calculator");

            CAMERA.intentList.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            CAMERA.alternativeMatcher = new ComponentNameMatcher("camera");

            CLOCK.intentList.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DESK_DOCK));
            CLOCK.alternativeMatcher = new ComponentNameMatcher("clock");

            MUSIC.intentList.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC));
            MUSIC.alternativeMatcher = new ComponentNameMatcher("music");

            CALENDAR.intentList.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR));
            CALENDAR.alternativeMatcher = new ComponentNameMatcher("calendar");

            PLAYSTORE.intentList.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MARKET));
            PLAYSTORE.alternativeMatcher = new ComponentNameMatcher("com.google.vending", "com.android.vending");

            SYSTEM_SETTINGS.intentList.add(new Intent(Settings.ACTION_SETTINGS));

            VIDEO_PLAYER.intentList.add(new Intent(Intent.ACTION_VIEW).setType("video/*"));
            VIDEO_PLAYER.alternativeMatcher = new ComponentNameMatcher("video");
        }

        /**
         * Resolves the intent with flags 0 and keeps only activities whose app has
         * ApplicationInfo.FLAG_SYSTEM set, so apps without that flag never become candidates. It
         * always returns a list, never null; if the query or the loop throws, the error is logged
         * and the activities gathered so far are returned, possibly none.
         */
        private static List<ActivityInfo> querySystemActivities(PackageManager packageManager, Intent intent) {
            List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();

            try {
                List<ResolveInfo> resolves = SystemUtil.queryLauncherActivities(packageManager, intent, 0);
                for (ResolveInfo resolveInfo : resolves) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Bit test that is true when the FLAG_SYSTEM bit is set, whatever other flag
                    // bits the app carries.
                    boolean flag = (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;

                    if (flag) {
                        activityInfos.add(activityInfo);
                    }
                }

            } catch (Exception e) {
                ErrorLogger.logError(e);
            }

            return activityInfos;
        }

        /**
         * Performs all queries up front: one launcher query, then one query per intent of each
         * requested kind. Kinds whose intents resolve nothing get no map entry, and a kind listed
         * twice in searchs has its activities added twice.
         */
        public static CachedActivityInfo createCachedActivityInfo(Context context, Collection<SystemAppKind> searchs) {
            CachedActivityInfo cachedActivityInfo = new CachedActivityInfo();

            PackageManager packageManager = context.getPackageManager();
            // This list is the pool findLauncherActivityFromKindByCache picks from, so it is
            // filled even when searchs is empty.
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            cachedActivityInfo.activityInfos.addAll(querySystemActivities(packageManager, launcherIntent));

            for (SystemAppKind kind : searchs) {
                for (Intent intent : kind.intentList) {
                    List<ActivityInfo> activityInfos = querySystemActivities(packageManager, intent);

                    // Skipping empty results keeps empty lists out of appKindActivityInfos, so a
                    // missing key means the kind resolved nothing or was not requested.
                    if (activityInfos != null && !activityInfos.isEmpty()) {
                        List<ActivityInfo> cachedInfos = cachedActivityInfo.appKindActivityInfos.get(kind);
                        if (cachedInfos == null) {
                            cachedInfos = new ArrayList<ActivityInfo>();
                            cachedActivityInfo.appKindActivityInfos.put(kind, cachedInfos);
                        }

                        cachedInfos.addAll(activityInfos);
                    }
                }
            }

            return cachedActivityInfo;
        }

        /**
         * Batch form of findKindFromActivity that returns enum names as strings; the per-kind
         * queries run once for the whole batch instead of once per component. Components that are
         * blocked or match no kind are left out of the map, so callers must treat a missing key as
         * no kind.
         */
        public static Map<ComponentName, String> findKindFromActivities(PackageManager packageManager, List<ComponentName> compNames) {
            Map<ComponentName, String> kindMap = new HashMap<ComponentName, String>();

            // An EnumMap iterates its keys in declaration order, which keeps the same priority as
            // findKindFromActivity.
            Map<SystemAppKind, List<ActivityInfo>> candidates = new EnumMap<SystemAppKind, List<ActivityInfo>>(SystemAppKind.class);
            for (SystemAppKind kind : SystemAppKind.values()) {
                for (Intent intent : kind.intentList) {
                    List<ActivityInfo> activityInfos = querySystemActivities(packageManager, intent);

                    if (activityInfos != null && !activityInfos.isEmpty()) {
                        List<ActivityInfo> cachedInfos = candidates.get(kind);
                        if (cachedInfos == null) {
                            cachedInfos = new ArrayList<ActivityInfo>();
                            candidates.put(kind, cachedInfos);
                        }

                        cachedInfos.addAll(activityInfos);
                    }
                }
            }

            for (ComponentName compName : compNames) {
                String kind = null;
                String targetActivity = null;
                ActivityInfo info = null;

                try {
                    // targetActivity is non-null when compName is an activity alias, which lets a
                    // resolved entry for the aliased activity count as a match; a component that
                    // cannot be found simply loses that alias match.
                    info = packageManager.getActivityInfo(compName, 0);
                    if (info != null) {
                        targetActivity = info.targetActivity;
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    targetActivity = null;
                }

                // Blocked packages are dropped before any matching and never appear in the result.
                if (FakeAppUtil.isBlockedPackage(compName.getPackageName())) {
                    continue;
                }

                // find from search list
                for (SystemAppKind tempKind : candidates.keySet()) {
                    List<ActivityInfo> kindActivityInfos = candidates.get(tempKind);

                    for (ActivityInfo activityInfo : kindActivityInfos) {
                        // Example: a resolved candidate com.example.Main and a component
                        // com.example.Launch that aliases com.example.Main have different class
                        // names, but activityInfo.name equals targetActivity, so Launch gets the
                        // candidate's kind.
                        if (compName.getPackageName().equals(activityInfo.packageName)
                                && (compName.getClassName().equals(activityInfo.name) || activityInfo.name.equals(targetActivity))) {
                            kind = tempKind.name();
                            break;
                        } else if (compName.getPackageName().equals(activityInfo.packageName) && activityInfo.name.equals(SONY_DEVICE_CONTACT_NAME)) {
                            kind = tempKind.name();
                            break;
                        }
                    }

                    // Leaves the kind loop as well, so the earliest kind in declaration order
                    // keeps the component.
                    if (kind != null) break;
                }

                // not found in search list
                if (kind == null) {
                    SystemAppKind[] kinds = FakeItemData.SystemAppKind.values();
                    for (SystemAppKind systemAppKind : kinds) {
                        if (systemAppKind.alternativeMatcher != null && systemAppKind.alternativeMatcher.matches(packageManager, compName)) {
                            kind = systemAppKind.name();
                            break;
                        }
                    }
                }

                if (kind != null) {
                    kindMap.put(compName, kind);
                }
            }

            return kindMap;
        }

        /**
         * Returns the first kind, in declaration order, whose probe intents resolve to compName
         * (directly, through its alias target, or through the wildcard constant), otherwise the
         * first kind whose matcher accepts the name, otherwise null; blocked packages give null.
         * Each call re-runs every kind's queries, so findKindFromActivities costs less for many
         * components.
         */
        public static SystemAppKind findKindFromActivity(PackageManager packageManager, ComponentName compName) {
            String targetActivity = null;
            ActivityInfo info = null;

            try {
                info = packageManager.getActivityInfo(compName, 0);
                if (info != null) {
                    targetActivity = info.targetActivity;
                }

            } catch (PackageManager.NameNotFoundException e) {
                targetActivity = null;
            }

            if (FakeAppUtil.isBlockedPackage(compName.getPackageName())) {
                return null;
            }

            // Returning from inside the intent loop stops at the first hit, so later intents and
            // kinds are never queried.
            for (SystemAppKind kind : SystemAppKind.values()) {
                for (Intent intent : kind.intentList) {
                    List<ActivityInfo> infos = querySystemActivities(packageManager, intent);
                    for (ActivityInfo activityInfo : infos) {
                        if (compName.getPackageName().equals(activityInfo.packageName)
                                && (compName.getClassName().equals(activityInfo.name) || activityInfo.name.equals(targetActivity))) {
                            return kind;
                        } else if (compName.getPackageName().equals(activityInfo.packageName) && activityInfo.name.equals(SONY_DEVICE_CONTACT_NAME)) {
                            return kind;
                        }
                    }
                }
            }

            // 검색되지 않는 패키지만 ComponentName 분석을 통해서 판단한다.
            SystemAppKind[] kinds = FakeItemData.SystemAppKind.values();
            // Example: com.example.camera2/.Main from an app without the system flag has no
            // resolved entry, reaches this loop, fails the matchers that come before CAMERA, and
            // matches CAMERA through "camera" in its package name.
            for (SystemAppKind kind : kinds) {
                if (kind.alternativeMatcher != null && kind.alternativeMatcher.matches(packageManager, compName)) {
                    return kind;
                }
            }

            return null;
        }

        /**
         * Picks one launcher entry for the kind in three tiers: a launcher activity that a probe
         * intent resolves to directly, then any launcher activity from a package some probe intent
         * resolved to, then any launcher activity whose name passes the matcher. It returns null
         * when all three tiers come up empty, and for a kind without a matcher the third tier can
         * never succeed.
         */
        public static ComponentName findLauncherActivityFromKind(PackageManager packageManager, SystemAppKind kind) {
            //-- 1. Find possible launchers from system apps (resolve "Launcher" activities)
            //-- 2. Find possible launchers from system apps by intentList : need both of packages and clsNames at previously found possible launchers as resolveInfos

            // 1.
            List<ActivityInfo> possibleLaunchers = querySystemActivities(packageManager, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

            // 2.
            List<ActivityInfo> tempList = null;
            // tempPackageNameList collects launcher activities that share a package with a
            // resolved activity; tempClassNameList collects those that also share its exact class
            // name.
            ArrayList<ActivityInfo> tempPackageNameList = new ArrayList<ActivityInfo>();
            ArrayList<ActivityInfo> tempClassNameList = new ArrayList<ActivityInfo>();

            // package matches accumulate over all intents
            for (Intent intent : kind.intentList) {
                tempList = querySystemActivities(packageManager, intent);

                for (ActivityInfo intentInfo : tempList) {
                    for (ActivityInfo resolveInfo : possibleLaunchers) {
                        // Example: the intent resolves com.example.Pick in package com.example,
                        // and the launcher list holds com.example.Main; Main is added here, fails
                        // the class check below, and is later returned from the package tier.
                        if (resolveInfo.packageName.equals(intentInfo.packageName)) {
                            tempPackageNameList.add(resolveInfo);
                        }
                    }

                    for (ActivityInfo resolveInfo : tempPackageNameList) {
                        if (resolveInfo.name.equals(intentInfo.name)) {
                            tempClassNameList.add(resolveInfo);
                        }
                    }
                }
            }

            // When exact matches exist, the matcher only breaks ties: the first exact match whose
            // name passes wins, otherwise the first exact match in query order is returned.
            if (tempClassNameList.size() > 0) {
                if (kind.alternativeMatcher != null) {
                    //-- 1st step : check through alternativeMatcher
                    for (ActivityInfo resolveInfo : tempClassNameList) {
                        ComponentName compName = componentForActivity(resolveInfo);

                        if (kind.alternativeMatcher.matches(packageManager, compName)) {
                            return compName;
                        }
                    }
                }

                //-- 2nd step : return its positive condition at first
                return componentForActivity(tempClassNameList.get(0));

            } else if (tempPackageNameList.size() > 0) {
                // A single package match is returned as it is; only two or more are filtered
                // through the matcher first.
                if (tempPackageNameList.size() >= 2 && kind.alternativeMatcher != null) {
                    //-- 1st step : check through alternativeMatcher
                    for (ActivityInfo resolveInfo : tempPackageNameList) {
                        ComponentName compName = componentForActivity(resolveInfo);

                        if (kind.alternativeMatcher.matches(packageManager, compName)) {
                            return compName;
                        }
                    }
                }

                //-- 2nd step : return its positive condition at first
                return componentForActivity(tempPackageNameList.get(0));
            }

            //-- no match by package or class name
            //-- 3rd step : check through alternativeMatcher
            for (ActivityInfo resolveInfo : possibleLaunchers) {
                // Without a matcher every iteration continues, so this loop finds nothing and the
                // method returns null.
                if (kind.alternativeMatcher == null) {
                    continue;
                }

                ComponentName compName = componentForActivity(resolveInfo);
                if (kind.alternativeMatcher.matches(packageManager, compName)) {
                    return compName;
                }
            }

            return null;
        }

        /**
         * Uses the same three tiers as findLauncherActivityFromKind but reads candidates from
         * cachedActivityInfo instead of querying, so results reflect the moment the cache was
         * built. If kind was not in the collection passed to createCachedActivityInfo, or resolved
         * nothing then, the first two tiers are empty and only the matcher scan over cached
         * launchers can succeed.
         */
        public static ComponentName findLauncherActivityFromKindByCache(Context context, CachedActivityInfo cachedActivityInfo, SystemAppKind kind) {
            // The context only supplies the PackageManager handed to the matcher, and
            // ComponentNameMatcher does not use it.
            PackageManager packageManager = context.getPackageManager();
            List<ActivityInfo> possibleLaunchers = cachedActivityInfo.activityInfos;
            List<ActivityInfo> searchedActivityInfos = cachedActivityInfo.appKindActivityInfos.get(kind);

            ArrayList<ActivityInfo> tempPackageNameList = new ArrayList<ActivityInfo>();
            ArrayList<ActivityInfo> tempClassNameList = new ArrayList<ActivityInfo>();

            // A null list means the kind has no entry in the cache, and skipping this block leads
            // straight to the matcher scan.
            if (searchedActivityInfos != null) {
                // package matches accumulate over all searched activities
                for (ActivityInfo intentInfo : searchedActivityInfos) {
                    for (ActivityInfo resolveInfo : possibleLaunchers) {
                        if (resolveInfo.packageName.equals(intentInfo.packageName)) {
                            tempPackageNameList.add(resolveInfo);
                        }
                    }

                    for (ActivityInfo resolveInfo : tempPackageNameList) {
                        if (resolveInfo.name.equals(intentInfo.name)) {
                            tempClassNameList.add(resolveInfo);
                        }
                    }
                }
            }

            if (tempClassNameList.size() > 0) {
                if (kind.alternativeMatcher != null) {
                    //-- 1st step : check through alternativeMatcher
                    for (ActivityInfo resolveInfo : tempClassNameList) {
                        ComponentName compName = componentForActivity(resolveInfo);

                        if (kind.alternativeMatcher.matches(packageManager, compName)) {
                            return compName;
                        }
                    }
                }

                //-- 2nd step : return its positive condition at first
                return componentForActivity(tempClassNameList.get(0));

            } else if (tempPackageNameList.size() > 0) {
                if (tempPackageNameList.size() >= 2 && kind.alternativeMatcher != null) {
                    //-- 1st step : check through alternativeMatcher
                    for (ActivityInfo resolveInfo : tempPackageNameList) {
                        ComponentName compName = componentForActivity(resolveInfo);

                        if (kind.alternativeMatcher.matches(packageManager, compName)) {
                            return compName;
                        }
                    }
                }

                //-- 2nd step : return its positive condition at first
                return componentForActivity(tempPackageNameList.get(0));
            }

            //-- no match by package or class name
            //-- 3rd step : check through alternativeMatcher
            for (ActivityInfo resolveInfo : possibleLaunchers) {
                if (kind.alternativeMatcher == null) {
                    continue;
                }

                ComponentName compName = componentForActivity(resolveInfo);
                if (kind.alternativeMatcher.matches(packageManager, compName)) {
                    return compName;
                }
            }

            return null;
        }


        /**
         * Builds the component from the activity's package name and its fully qualified class
         * name.
         */
        private static ComponentName componentForActivity(ActivityInfo resolveInfo) {
            return new ComponentName(resolveInfo.packageName, resolveInfo.name);
        }
    }
}
