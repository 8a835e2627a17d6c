/*
 * Defines "new feature" marks, each tied to a stored time and an inclusive range of app version
 * codes, that decide whether a new-feature hint still applies. A mark is available when the
 * running version code lies in its range; it counts as checked only after the user first checks it
 * and a configured expiry period has since passed. setUserChecked stores the first check time once
 * and keeps it on later calls. Both marks share the same expiry resource and version range.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.util.PrefsHelper.LongKey;

public class FeatureMarks {
    public static NewFeatureLongMark NEW_MARK_RECOMMANDED_ICON;

    public static NewFeatureLongMark NEW_MARK_ICON_CHANGE;

    public static final LongKey NEW_FEATURE_MARK_RECOMMANDED_ICON = new LongKey("new_feature_mark_recommanded_icon", 0L);

    public static final LongKey NEW_FEATURE_MARK_ICON_CHANGE = new LongKey("new_feature_mark_icon_change", 0L);

    static {
        // Version codes 1050000 to 1060199 inclusive are the range where these marks are
        // available.
        NEW_MARK_RECOMMANDED_ICON = new NewFeatureLongMark(NEW_FEATURE_MARK_RECOMMANDED_ICON, NewFeatureLongMark.EXPIRED_TIME_ID, 1050000, 1060199);
        NEW_MARK_ICON_CHANGE = new NewFeatureLongMark(NEW_FEATURE_MARK_ICON_CHANGE, NewFeatureLongMark.EXPIRED_TIME_ID, 1050000, 1060199);
    }

    public static abstract class NewFeatureMark<T> {
        protected T key;
        private int firstAvailableVersionCode;
        private int lastAvailableVersionCode;

        NewFeatureMark(T key, int firstAvailableVersionCode, int lastAvailableVersionCode) {
            this.key = key;
            this.firstAvailableVersionCode = firstAvailableVersionCode;
            this.lastAvailableVersionCode = lastAvailableVersionCode;
        }

        /**
         * Inclusive on both ends of the version range.
         */
        public boolean isAvailable() {
            final int curVersionCode = LauncherApplication.getInstance().getVersionCode();
            return firstAvailableVersionCode <= curVersionCode && curVersionCode <= lastAvailableVersionCode;
        }

        public abstract boolean isUserChecked(Context context);
        public abstract void setUserChecked(Context context);
    }

    public static class NewFeatureLongMark extends NewFeatureMark<LongKey> {
        public static final int EXPIRED_TIME_ID = R.integer.new_feature_expired_time;
        public static final long DEFAULT_VALUE = 0l;

        private int expiredTimeId;

        NewFeatureLongMark(LongKey key, int expiredTimeId, int firstAvailableVersionCode, int lastAvailableVersionCode) {
            super(key, firstAvailableVersionCode, lastAvailableVersionCode);
            this.expiredTimeId = expiredTimeId;
        }

        @Override
        public boolean isUserChecked(Context context) {
            // A stored 0 means the user has never checked the feature.
            if (key.getValue(context) == DEFAULT_VALUE)
                return false;

            // The expiry is an integer resource compared with currentTimeMillis, so it is a length
            // in milliseconds; with a stored time of 1000 and an expiry of 500, the mark counts as
            // checked once the clock passes 1500.
            final long expiredTime = context.getResources().getInteger(expiredTimeId);
            return (key.getValue(context) + expiredTime) < System.currentTimeMillis();
        }

        @Override
        public void setUserChecked(Context context) {
            // Keeps the first check time, so repeated calls do not push the expiry later.
            if (key.getValue(context) == 0)
                key.setValue(context, System.currentTimeMillis());
        }
    }
}
