/*
 * Builds a list of user-app process entries. The constructor snapshots launcher apps through
 * InstalledLaunchableApps. getRunningUserProcesseList then takes either the running processes from
 * ActivityManager or, on API 22 and above, synthetic entries built from that snapshot, and keeps
 * only those that pass isUserProcess. isUserProcess chains three checks: the name is not ignored,
 * the package list matches the process name, and the process belongs to a launcher app without the
 * system or persistent flag.
 */
package jp.co.weltalin.android.ysmarttool.lib.memory.opt;

import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 素のAPIで取得出来るはずのアプリ情報をフィルタリングし、ユーザーアプリの
 * 実行情報のみを取得する。
 *
 */
public class RunningAppsGetter {

    private ActivityManager mActivityManager;
    private InstalledLaunchableApps mInstalledLaunchableApps;

    /**
     * Compared case-insensitively and as whole names against a process name in
     * isSystemProcessName; it includes this app's own package, so the app never lists itself.
     */
    static final String[] IGNORE_PROCESS_NAMES = {
            "system",
            "com.android.phone",
            "android.process.acore",
            "android.process.media",
            "com.android.bluetooth",
            "com.android.smspush",
            /** 自分自身 */
            "jp.co.weltalin.android.ysmarttool",
            "com.nttdocomo.android.paletteui",
            "com.sonyericsson.home"
    };

    /**
     * コンストラクタ
     * @param activityManager ActivityManagerインスタンス
     * @param packageManager PackageManagerインスタンス
     */
    public RunningAppsGetter(ActivityManager activityManager, PackageManager packageManager) {
        this.mActivityManager = activityManager;
        this.mInstalledLaunchableApps = new InstalledLaunchableApps(packageManager);
    }


    public boolean hasError(){
        return mInstalledLaunchableApps.hasError();
    }

    /**
     * ユーザーアプリの実行情報のListを取得します。
     * @return ユーザーアプリの実行情報のListを返します。フィルタリングなどで要素数は0件になることがあります。
     */
    @Deprecated
    public List<ActivityManager.RunningAppProcessInfo> getRunningUserProcesseList() {
        ArrayList<ActivityManager.RunningAppProcessInfo> userProcessList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        List<ActivityManager.RunningAppProcessInfo> processList;
        // API 22以上ではLAUNCHER対応のインストール済みアプリから一覧を作る
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            processList = getInstalledAppProcessesList();
        } else {
            processList = mActivityManager.getRunningAppProcesses();
        }
        // A null list yields an empty result rather than null.
        if (processList != null) {
            int size = processList.size();
            for (int i = 0; i < size; i++) {
                ActivityManager.RunningAppProcessInfo info = processList.get(i);
                if (isUserProcess(info)) {
                    userProcessList.add(info);
                }
            }
        }
        return userProcessList;
    }

    /**
     * LAUNCHERからのアプリ起動に対応するパッケージ名からRunningAppProcessInfoインスタンスのListを作るメソッド。<br>
     * 実際に実行中かどうかは判別しない為、RunningProcessInfo#pkgListは要素数は常に1とし、要素は対象のパッケージ名とする。<br>
     * processNameも同様にパッケージ名とする。<br>
     * pidは0で固定とする。<br>
     * 
     * @return RunningAppProcessInfoのList
     */
    private List<ActivityManager.RunningAppProcessInfo> getInstalledAppProcessesList() {
        List<ActivityManager.RunningAppProcessInfo> processList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        List<ResolveInfo> resolveInfos = mInstalledLaunchableApps.toList();
        for (ResolveInfo resolveInfo : resolveInfos) {
            // Each synthetic entry uses the package name as both process name and sole pkgList
            // element, with pid 0. It therefore always passes
            // isLoadSuitablePackageListAsUserProcess, and filtering depends on the ignore list and
            // the flag check.
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo(
                    resolveInfo.activityInfo.packageName,
                    0,
                    new String[] {
                            resolveInfo.activityInfo.packageName
                    });
            processList.add(runningAppProcessInfo);
        }
        return processList;
    }

    private boolean isUserProcess(ActivityManager.RunningAppProcessInfo info) {
        // The checks short-circuit left to right, so the map lookup in isSystemOrPersistentProcess
        // runs only for names that pass the first two tests.
        return !isSystemProcessName(info.processName) &&
                isLoadSuitablePackageListAsUserProcess(info) &&
                !isSystemOrPersistentProcess(info);
    }

    /**
     * システムプロセス名かどうかを判定する。<br>
     * 除外対象のプロセス名との比較は大文字小文字を無視する。
     *
     * @param processName プロセス名
     * @return システムプロセスの場合true
     */
    private boolean isSystemProcessName(String processName) {
        if (processName != null) {
            // 入力メソッドのプロセスはシステムプロセスとして除外
            if (processName.startsWith("com.android.inputmethod")) {
                return true;
            }

            for (String systemName : IGNORE_PROCESS_NAMES) {
                if (systemName.equalsIgnoreCase(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ユーザープロセスと認定するに相応しいかどうかチェックする。<br>
     * RunningAppProcessInfo#pkgListの要素数が1つ、かつpkgList[0]がプロセス名と一致する場合を
     * 条件とする。
     *
     * @param info RuningAppProcessInfoインスタンス
     * @return 条件に合えばtrue
     */
    private boolean isLoadSuitablePackageListAsUserProcess(ActivityManager.RunningAppProcessInfo info) {
        // Example: processName "com.example.app" with pkgList {"com.example.app"} passes. A
        // process hosting two packages fails, and so does one whose name differs from its package,
        // such as a name with a ":remote" suffix.
        return (info.pkgList != null && info.pkgList.length == 1) && info.processName.equals(info.pkgList[0]);
    }

    /**
     * システムプロセス、もしくはpersistentプロセスかどうかを判定する
     *
     * @param runningInfo RuningAppProcessInfoインスタンス
     * @return 条件に合えばtrue
     */
    private boolean isSystemOrPersistentProcess(ActivityManager.RunningAppProcessInfo runningInfo) {
        // For synthetic entries the process name is the package name, so a match needs the
        // launcher activity's process name to equal its package name.
        if (mInstalledLaunchableApps.hasProcessName(runningInfo.processName)) {
            ResolveInfo resolveInfo = mInstalledLaunchableApps.get(runningInfo.processName);
            ApplicationInfoWrapper appInfo = new ApplicationInfoWrapper(
                    resolveInfo.activityInfo.applicationInfo);

            // Either flag on the app's ApplicationInfo marks the process as system or persistent,
            // which excludes it from the user list.
            return appInfo.hasSystemFlag() || appInfo.hasPersistentFlag();
        }
        // LAUNCHER対応アプリとして見つからない場合はシステム扱い
        return true;
    }

}
