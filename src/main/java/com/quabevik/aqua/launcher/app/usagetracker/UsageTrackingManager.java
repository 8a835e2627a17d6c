package com.quabevik.aqua.launcher.app.usagetracker;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quabevik.common.analytics.UserEventTracker;
import com.quabevik.common.analytics.UserEventTrackingHelper;

import java.io.File;
import java.util.Map;

/**
 * The launcher events a usage processor (FavoriteAppRecommendProcessor) handles, and the context it works in: the
 * remote settings, its stored data and where its results go.
 */
public class UsageTrackingManager {

    public enum TrackingEvent {
        RUN_APP,
        ON_RESUME,
        CANCEL_CLICKED_RECOMMEND_APP_POPUP
    }

    public interface Processor {
        void initialize(TrackingContext trackingContext);

        /** Returns whether the processor acted on the event. */
        boolean handleMessage(TrackingEvent event, Map<String, Object> extra, long eventTime);
    }

    /** Takes a processor's result (for the recommender: the launched app and where to offer it). */
    public interface ResultListener {
        /** Returns whether the result was taken (shown). */
        boolean onResult(Processor processor, Object[] result);
    }

    public static class TrackingContext {
        private final Context context;
        private final ResultListener resultListener;
        private final Handler mainThreadHandler;

        /** With no result listener, no result is taken. */
        public TrackingContext(Context context, ResultListener resultListener, Handler mainThreadHandler) {
            this.context = context;
            this.resultListener = resultListener;
            this.mainThreadHandler = mainThreadHandler;
        }

        /** Loads the remote settings; the callback hears success or failure. */
        public void initalize(UserEventTracker.LoadCallback loadCallback) {
            UserEventTrackingHelper.loadConatiner(context, loadCallback);
        }

        public boolean getConfigValueAsBoolean(String key) {
            return UserEventTrackingHelper.getConfigValueAsBoolean(key);
        }

        public long getConfigValueAsLong(String key) {
            return UserEventTrackingHelper.getConfigValueAsLong(key);
        }

        public String getConfigValueAsString(String key) {
            return UserEventTrackingHelper.getConfigValueAsString(key);
        }

        public Handler getMainThreadHandler() {
            return mainThreadHandler;
        }

        private File dataFile(String name) {
            return new File(context.getFilesDir(), name);
        }

        /** The data last saved under the name, or null when there is none or it can't be read. */
        public <T> T loadData(String name, Class<T> type) {
            File file = dataFile(name);
            if (!file.exists()) {
                return null;
            }
            try {
                return new ObjectMapper().readValue(file, type);
            } catch (Exception e) {
                return null;
            }
        }

        public void saveData(String name, Object data) {
            try {
                new ObjectMapper().writeValue(dataFile(name), data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean notifyResult(Processor processor, Object[] result) {
            return resultListener != null && resultListener.onResult(processor, result);
        }
    }
}
