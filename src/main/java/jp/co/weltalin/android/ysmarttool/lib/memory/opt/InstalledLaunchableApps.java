/*
 * Queries the PackageManager once, at construction, for activities that answer a MAIN intent with
 * the LAUNCHER category, and indexes them by process name. Later calls to hasProcessName, get and
 * toList only read that map, so they reflect the installed apps as of construction. If the query
 * throws, the map stays empty and an error flag is set, which callers read through hasError.
 */
package jp.co.weltalin.android.ysmarttool.lib.memory.opt;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 端末にインストールされたアプリケーション情報のうちLAUNCHERからのアプリ起動をサポートしているものの情報を
 * 表すクラスです。
 */
class InstalledLaunchableApps {
    /**
     * Keyed by activityInfo.processName; when two launcher activities share a process name, the
     * one later in the query result replaces the earlier one.
     */
    private HashMap<String, ResolveInfo> mMap = new HashMap<String, ResolveInfo>();
    private boolean mError = false;

    /**
     * コンストラクタ
     * @param packageManager PackageManagerインスタンス
     */
    public InstalledLaunchableApps(PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Starts as an empty list so that, if the query throws, the loop below runs zero times and
        // the map stays empty.
        List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
        try {
            resolveInfos = packageManager.queryIntentActivities(intent, 0);
        } catch (NullPointerException e) {
            // A NullPointerException only sets the flag, while any other exception also prints its
            // stack trace.
            mError = true;
        } catch (Exception e) {
            e.printStackTrace();
            mError = true;
        }
        int resolveInfoSize = resolveInfos.size();
        for (int i = 0; i < resolveInfoSize; i++) {
            ResolveInfo info = resolveInfos.get(i);
            if (info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
                mMap.put(info.activityInfo.processName, info);
            }
        }
    }

    public boolean hasError(){
        return mError;
    }

    /**
     * LAUNCHERからのアプリ起動をサポートしているアプリケーションのプロセス名を所有しているか否かを返します。
     *
     * @param processName プロセス名
     * @return 所有している場合true、所有していない場合false
     * @see jp.co.weltalin.android.ysmarttool.lib.memory.opt.InstalledLaunchableApps#get(String)
     */
    public boolean hasProcessName(String processName) {
        ResolveInfo info = get(processName);
        // An entry counts only if it also carries ApplicationInfo, which RunningAppsGetter reads
        // for its system and persistent flags.
        if (info != null && info.activityInfo != null
                && info.activityInfo.applicationInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * 指定されたプロセス名に相当するResolveInfoインスタンスを返します。<br>
     * 存在しない場合はnullを返します。
     * @param processName プロセス名
     * @return 取得が出来なかった場合null、取得出来た場合ResolveInfoインスタンス
     */
    public ResolveInfo get(String processName) {
        return mMap.get(processName);
    }

    /**
     * LAUNCHERからのアプリ起動をサポートしているアプリケーションの起動情報のListを返します。
     * 要素数は0件になることがあります。
     *
     * @return LAUNCHERからのアプリ起動をサポートしているアプリケーションの起動情報のList
     * @see android.content.pm.ResolveInfo
     */
    public List<ResolveInfo> toList() {
        return new ArrayList<ResolveInfo>(mMap.values());
    }

}
