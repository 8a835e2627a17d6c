/*
 * Holds the preference keys of the pull notification feature, plus one lazily created instance
 * built on the application object. The static block defines each key with its default: 0 for times
 * and ids, false for flags, and null or an empty string for the two string keys. The constructor
 * reads every key from the given context. It keeps the first-installed time and the help-page flag
 * in fields.
 */
package app.notification.channel;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class PullNotiPrefs {

    public static final PrefsHelper.LongKey lastPullingTryTimeKey;
    public static final PrefsHelper.LongKey recentNotiTimeCreatedKey;
    public static final PrefsHelper.BoolKey isFenrevioBuzzEnteredKey;
    public static final PrefsHelper.LongKey firstInstalledTimeKey;
    public static final PrefsHelper.BoolKey isHelpPageEnteredKey;
    public static final PrefsHelper.LongKey lastFenrevioDownloadedTimeKey;
    public static final PrefsHelper.LongKey lastFenrevioIdKey;
    public static final PrefsHelper.StringKey screenShotUrlsKey;
    public static final PrefsHelper.StringKey lastSharedPackageKey;

    /**
     * This is created on the first getInstance call and then reused by every later call.
     */
    public static PullNotiPrefs instance;

    public Context context;

    /**
     * The defaults 0 and false hold only until the constructor stores the saved values.
     */
    public long firstInstalledTime = 0;
    public boolean isHelpPageEntered = false;

    static {
        lastPullingTryTimeKey = new PrefsHelper.LongKey(PrefsKey.PULLNOTI_LAST_PULLING_TRY_TIME, 0L);
        recentNotiTimeCreatedKey = new PrefsHelper.LongKey(PrefsKey.PULLNOTI_RECENT_NOTI_TIME_CREATED, 0L);
        isFenrevioBuzzEnteredKey = new PrefsHelper.BoolKey(PrefsKey.PULLNOTI_IS_HOMEPACKBUZZ_ENTERED, Boolean.FALSE);
        firstInstalledTimeKey = new PrefsHelper.LongKey(PrefsKey.PULLNOTI_FIRST_INSTALLED_TIME, 0L);
        isHelpPageEnteredKey = new PrefsHelper.BoolKey(PrefsKey.PULLNOTI_IS_HELP_PAGE_ENTERED, Boolean.FALSE);
        lastFenrevioDownloadedTimeKey = new PrefsHelper.LongKey(PrefsKey.PULLNOTI_LAST_FENREVIO_DOWNLOADED_TIME, 0L);
        lastFenrevioIdKey = new PrefsHelper.LongKey(PrefsKey.PULLNOTI_LAST_FENREVIO_ID, 0L);
        screenShotUrlsKey = new PrefsHelper.StringKey(PrefsKey.PULLNOTI_SCREEN_SHOT_URLS, null);
        lastSharedPackageKey = new PrefsHelper.StringKey(PrefsKey.PULLNOTI_LAST_SHARED_PACKAGE, "");
    }

    public PullNotiPrefs(Context context) {
        this.context = context;

        lastPullingTryTimeKey.getValue(context).longValue();
        recentNotiTimeCreatedKey.getValue(context).longValue();
        isFenrevioBuzzEnteredKey.getValue(context).booleanValue();
        firstInstalledTime = firstInstalledTimeKey.getValue(context).longValue();
        isHelpPageEntered = isHelpPageEnteredKey.getValue(context).booleanValue();
        lastFenrevioDownloadedTimeKey.getValue(context).longValue();
        lastFenrevioIdKey.getValue(context).longValue();
        String screenShotUrls = screenShotUrlsKey.getValue(context);
        String lastSharedPackage = lastSharedPackageKey.getValue(context);
    }

    /**
     * Double-checked lazy creation: the null test is repeated under the class lock, so two threads
     * racing on first access build only one instance.
     */
    public static PullNotiPrefs getInstance() {
        if (instance == null) {
            synchronized (PullNotiPrefs.class) {
                if (instance == null) {
                    // The object from LauncherApplication.getInstance2 serves as the context, so
                    // the prefs do not depend on any caller's context.
                    instance = new PullNotiPrefs(LauncherApplication.getInstance2());
                }
            }
        }
        return instance;
    }
}
