/*
 * Answers ad-display questions from a configuration supplied by a registered callback, and checks
 * whether any package from a fixed list is installed. setConfigCallback stores one shared
 * callback. Every is* query goes through getAdConfig, which asks that callback for a
 * MemoryAdConfig under the class lock, so until a callback is set the queries return only their
 * defaults. refreshContainer forwards a refresh request to the same callback, and
 * isFemaleAppInstall probes the package manager for each name from getFemaleAppHashSet.
 */
package jp.co.weltalin.android.saloon.defrag;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;

public class MemoryAdManager {

    /**
     * Shared by all static methods and read or written only under the MemoryAdManager.class lock;
     * null means no config is available, so the query methods fall back to their defaults.
     */
    private static ConfigCallback sCallback;

    /**
     * Callbackのセット
     * コールバックオブジェクトからの設定取得ができます
     * @param callback コールバックオブジェクト
     */
    public static void setConfigCallback(ConfigCallback callback){
        synchronized (MemoryAdManager.class){
            sCallback = callback;
        }
    }

    /**
     * Calls getConfig on the callback while still holding the class lock, so a slow callback also
     * blocks setConfigCallback and refreshContainer; returns null when no callback is set or the
     * callback itself returns null.
     */
    private static MemoryAdConfig getAdConfig(){
        synchronized (MemoryAdManager.class){
            MemoryAdConfig config = null;

            if (sCallback != null) {
                config = sCallback.getConfig();
            }

            return config;
        }
    }

    public static boolean isAdInterstitial(){

        MemoryAdConfig adConfig = getAdConfig();
        // Falls back to the interstitial when there is no config or when all three flags are off,
        // so some ad is always chosen: flags (false,false,false) return true, while
        // (false,true,false) return false because a rectangle is enabled.
        if (adConfig == null || (
                !adConfig.interstitial &&
                !adConfig.rectangle_non_target &&
                !adConfig.rectangle_female )){
            return true;
        }

        return adConfig.interstitial;
    }

    public static boolean isAdRectangleNonTarget(){

        MemoryAdConfig adConfig = getAdConfig();
        // Without a config the rectangle is off, unlike the interstitial default above.
        if (adConfig == null){
            return false;
        }

        return adConfig.rectangle_non_target;
    }

    public static boolean isAdRectangleFemale(){

        MemoryAdConfig adConfig = getAdConfig();
        if (adConfig == null){
            return false;
        }
        return adConfig.rectangle_female;
    }

    /**
     * Runs refreshConfig under the class lock, so it cannot interleave with a callback swap or a
     * getConfig call.
     */
    public static void refreshContainer(){
        synchronized(MemoryAdManager.class){
            if(sCallback != null){
                sCallback.refreshConfig();
            }
        }
    }

    /**
     * Builds a new set of 31 hard-coded package names on each call, so a caller can modify the
     * result without affecting later calls.
     */
    public static HashSet<String> getFemaleAppHashSet(){
        HashSet<String> femaleAppHashSet = new HashSet<String>();

        femaleAppHashSet.add("jp.co.mti.android.lunalunalite");
        femaleAppHashSet.add("jp.kirei_r.sp.diary_free");
        femaleAppHashSet.add("jp.lalu.android");
        femaleAppHashSet.add("com.cfinc.selene");
        femaleAppHashSet.add("jp.co.cybird.apps.lifestyle");
        femaleAppHashSet.add("com.cookpad.android.activities");
        femaleAppHashSet.add("tv.mixch.android");
        femaleAppHashSet.add("vStudio.Android.Camera360");
        femaleAppHashSet.add("jp.gmomedia.android.prcm");
        femaleAppHashSet.add("com.linecorp.b612.android");
        femaleAppHashSet.add("jp.gmomedia.coordisnap");
        femaleAppHashSet.add("com.cfinc.calendar");
        femaleAppHashSet.add("com.cfinc.coletto");
        femaleAppHashSet.add("jp.vasily.iqon");
        femaleAppHashSet.add("jp.hotpepper.android.beauty.hair");
        femaleAppHashSet.add("jp.hotpepper.android.beauty.nail");
        femaleAppHashSet.add("com.commsource.beautyplus");
        femaleAppHashSet.add("com.cfinc.petapic");
        femaleAppHashSet.add("net.girlschannel");
        femaleAppHashSet.add("jp.co.recruit.mtl.cameran.android");
        femaleAppHashSet.add("jp.co.recruit.mtl.camerancollage");
        femaleAppHashSet.add("com.joeware.android.gpulumera");
        femaleAppHashSet.add("com.cfinc.cunpic");
        femaleAppHashSet.add("com.cfinc.iconkisekae");
        femaleAppHashSet.add("com.cfinc.launcher2");
        femaleAppHashSet.add("jp.peroli.mery");
        femaleAppHashSet.add("jp.trilltrill.trill");
        femaleAppHashSet.add("jp.co.fablic.fril");
        femaleAppHashSet.add("com.cfinc.chatee");
        femaleAppHashSet.add("com.connehito.mamariq");
        femaleAppHashSet.add("jp.starts_pub.oztopic");

        return femaleAppHashSet;
    }

    public static boolean isFemaleAppInstall(Context context) {
        HashSet<String> packageNames = getFemaleAppHashSet();

        boolean isInstalled = false;

        // Stops at the first package the package manager knows; HashSet iteration order decides
        // which name is probed first but not the result.
        for (String packageName: packageNames){
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed. That and any other exception are swallowed and the loop moves on, so
                // a failing lookup counts as not installed and the method returns false only when
                // all 31 lookups fail.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                isInstalled = true;
                break;
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Exception e){
            }
        }

        return isInstalled;
    }

    public interface ConfigCallback {

        /**
         * 広告の表示有無を返します
         * @return 広告有無の設定オブジェクト
         */
        MemoryAdConfig getConfig();

        void refreshConfig();
    }

    /**
     * Plain holder whose package-private fields are read directly by the query methods above,
     * which call getConfig anew on every query.
     */
    public static class MemoryAdConfig {

        boolean interstitial;
        boolean rectangle_non_target;
        boolean rectangle_female;

        public MemoryAdConfig(boolean interstitial, boolean rectangle_non_target, boolean rectangle_female){
            this.interstitial = interstitial;
            this.rectangle_non_target = rectangle_non_target;
            this.rectangle_female = rectangle_female;

        }

    }
}
