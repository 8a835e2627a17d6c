/*
 * Decides whether a new-feature mark should still be shown. A feature applies only while the
 * installed version code lies within its inclusive range. The LongKey variant stores in a
 * preference the time the mark was first shown. An unset time means the mark has not expired, and
 * it expires once the configured interval has passed. One such feature is defined, for the icon
 * change mark.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

import app.support.CommonUtils2;

public class NewFeatures {

    public static abstract class Feature<T> {

        public int minVersion;
        public int maxVersion;
        public T key;

        public Feature(T key, int minVersion, int maxVersion) {
            this.key = key;
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
        }

        public boolean isInRange() {
            Context context = LauncherApplication.getInstance2();
            int version = CommonUtils2.getInstalledVersionCode(context, null, 2);
            // Both bounds are inclusive: for the icon change feature, both 1050000 and 1060199 are
            // in range.
            return minVersion <= version && version <= maxVersion;
        }

        public abstract boolean isNewFeatureExpired(Context context);

        public abstract void markShown(Context context);
    }

    public static class LongKeyFeature extends Feature<PrefsHelper.LongKey> {

        public LongKeyFeature(PrefsHelper.LongKey key, int expiredTimeRes, int min, int max) {
            super(key, min, max);
        }

        @Override
        public boolean isNewFeatureExpired(Context context) {
            long firstShowTime = key.getValue(context).longValue();
            // A zero timestamp means the mark has never been shown, so it cannot have expired yet.
            if (firstShowTime == 0L)
                return false;

            long expiredTime = context.getResources().getInteger(R.integer.new_feature_expired_time);

            // Expiry is first-shown time plus the resource interval in milliseconds. For example,
            // first shown at 1000 with an interval of 500 counts as expired once the clock passes
            // 1500.
            return key.getValue(context).longValue() + expiredTime < System.currentTimeMillis();
        }

        @Override
        public void markShown(Context context) {
            // Only the first call records a time, so showing the mark again never pushes back its
            // expiry.
            if (key.getValue(context).longValue() == 0L)
                key.setValue(context, Long.valueOf(System.currentTimeMillis()));
        }
    }

    public static LongKeyFeature iconChangeFeature;
    static {
        Long defaultValue = 0L;
        new PrefsHelper.LongKey(PrefsKey.NEW_FEATURE_MARK_RECOMMANDED_ICON, defaultValue);
        PrefsHelper.LongKey iconChangeKey = new PrefsHelper.LongKey(PrefsKey.NEW_FEATURE_MARK_ICON_CHANGE, defaultValue);

        iconChangeFeature = new LongKeyFeature(iconChangeKey, R.integer.new_feature_expired_time, 1050000, 1060199);
    }
}
