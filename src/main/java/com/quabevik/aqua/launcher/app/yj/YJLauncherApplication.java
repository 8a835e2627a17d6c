/*
 * Abstract application base whose onCreate runs the parent setup and then registers config
 * callbacks for the memory notification and memory ad libraries. It next initialises the Facebook
 * and login SDKs, moves two legacy defrag settings into MemoryPrefs, and finally calls
 * AssistSearchProvider.getUriConfig. Each time a library asks for a config, its callback reads
 * boolean config values through UserEventTrackingHelper. The class also supplies
 * YJControllerLoader as the app's controller loader.
 */
package com.quabevik.aqua.launcher.app.yj;

import android.content.Context;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.app.controller.ControllerLoader;
import com.quabevik.aqua.launcher.app.global.GlobalLauncherApplication;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.facebook.FacebookSdk;
import com.quabevik.aqua.launcher.yjcore.R;

import jp.co.weltalin.android.saloon.defrag.MemoryAdManager;
import jp.co.weltalin.android.saloon.defrag.MemoryNotificationManager;
import jp.co.weltalin.android.saloon.defrag.MemoryPrefs;
import jp.co.weltalin.android.saloon.defrag.MemorySettings;
import jp.co.weltalin.android.saloon.provider.AssistSearchProvider;
import jp.co.weltalin.cybevio.YJLoginManager;

public abstract class YJLauncherApplication extends GlobalLauncherApplication {

    /**
     * Config keys for the three daily memory notification slots, read in
     * registerNotificationConfigCallback.
     */
    private static final String TAG_DEFRAG_OPTION_VALUE_MORNING = "morning";
    private static final String TAG_DEFRAG_OPTION_VALUE_NOON = "noon";
    private static final String TAG_DEFRAG_OPTION_VALUE_EVENING = "evening";

    /**
     * Config keys for the three memory ad formats, read in registerMemoryAdConfigCallback.
     */
    private static final String TAG_DEFRAG_AD_OPTION_VALUE_INTERSTITIAL = "defrag_ad_interstitial";
    private static final String TAG_DEFRAG_AD_OPTION_VALUE_RECTANGLE_NON_TARGET = "defrag_ad_rectangle_non_target";
    private static final String TAG_DEFRAG_AD_OPTION_VALUE_RECTANGLE_FEMALE = "defrag_ad_rectangle_female";

    @Override
    public void onCreate() {
        super.onCreate();

        registerNotificationConfigCallback();
        registerMemoryAdConfigCallback();

        FacebookSdk.sdkInitialize(getApplicationContext());
        // The login SDK: its client id and redirect URL are settings (res/values/login.xml).
        YJLoginManager.getInstance().init(this, getString(R.string.login_client_id), getString(R.string.login_redirect_url));

        // Migrate old defrag settings into the new prefs
        Context context = getApplicationContext();
        boolean memoryNotificationSetting = MemorySettings.getMemoryNotificationSetting(context);
        // Only a false value is copied over and its old key removed; a true value leaves the old
        // store untouched. The copy happens before the removal, so the value is not lost between
        // the two steps.
        if (!memoryNotificationSetting) {
            MemoryPrefs.MEMORY_NOTIFICATON_SETTING.setValue(context, memoryNotificationSetting);

            MemorySettings.removePreference(context, "memory_notification_setting");
        }

        String memoryAdTargetingGender = MemorySettings.getAdTargetingGender(context);
        // TextUtils.isEmpty skips both null and an empty string; any other value is copied and the
        // old ad_targeting_gender key removed.
        if (!TextUtils.isEmpty(memoryAdTargetingGender)) {
            MemoryPrefs.MEMORY_AD_TARGETING_GENDER.setValue(context, memoryAdTargetingGender);

            MemorySettings.removePreference(context, "ad_targeting_gender");
        }
        AssistSearchProvider.getUriConfig(getApplicationContext());
    }

    @Override
    protected ControllerLoader onCreateControllerLoader() {
        return new YJControllerLoader();
    }

    private void registerNotificationConfigCallback() {
        MemoryNotificationManager.setConfigCallback(new MemoryNotificationManager.ConfigCallback() {
            @Override
            public MemoryNotificationManager.NotificationConfig getConfig() {
                // Stays null if any of the three lookups throws, so the library receives null
                // instead of a partly built config.
                MemoryNotificationManager.NotificationConfig config = null;

                try {
                    boolean morningFlag = UserEventTrackingHelper.getConfigValueAsBoolean(TAG_DEFRAG_OPTION_VALUE_MORNING);
                    boolean noonFlag = UserEventTrackingHelper.getConfigValueAsBoolean(TAG_DEFRAG_OPTION_VALUE_NOON);
                    boolean eveningFlag = UserEventTrackingHelper.getConfigValueAsBoolean(TAG_DEFRAG_OPTION_VALUE_EVENING);

                    config = new MemoryNotificationManager.NotificationConfig(morningFlag, noonFlag, eveningFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return config;
            }
        });
    }

    private void registerMemoryAdConfigCallback() {
        MemoryAdManager.setConfigCallback(new MemoryAdManager.ConfigCallback() {
            @Override
            public MemoryAdManager.MemoryAdConfig getConfig() {
                // Any exception in the three lookups returns null instead of a partial
                // MemoryAdConfig.
                MemoryAdManager.MemoryAdConfig config = null;

                try {
                    boolean interstitialFlag = UserEventTrackingHelper.getConfigValueAsBoolean(TAG_DEFRAG_AD_OPTION_VALUE_INTERSTITIAL);
                    boolean rectangleNonTargetFlag = UserEventTrackingHelper.getConfigValueAsBoolean(TAG_DEFRAG_AD_OPTION_VALUE_RECTANGLE_NON_TARGET);
                    boolean rectangleFemaleFlag = UserEventTrackingHelper.getConfigValueAsBoolean(TAG_DEFRAG_AD_OPTION_VALUE_RECTANGLE_FEMALE);

                    config = new MemoryAdManager.MemoryAdConfig(interstitialFlag, rectangleNonTargetFlag, rectangleFemaleFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return config;
            }

            @Override
            public void refreshConfig() {
                UserEventTrackingHelper.refreshConfig();
            }
        });
    }
}
