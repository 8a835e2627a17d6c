package app.usage;

import android.content.Context;
import android.os.Handler;

import com.quabevik.common.analytics.UserEventTracker;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import logging.ErrorLogger;

import java.io.File;
import java.io.IOException;

public class ContainerUsageHelper {

    public Context context;

    public ContainerUsageHelper(Context context, Handler onComplete) {
        this.context = context;
    }

    /**
     * Returns 0 when there is no login manager, it isn't initialized, or the container isn't
     * loaded. The warning is logged only in the last case.
     */
    public long getContainerLong(String key) {
        // The tracker registered with UserEventTrackingHelper (GTMUserEventTracker) reads the key
        // from the loaded container and logs the warning when it isn't loaded.
        return UserEventTrackingHelper.getConfigValueAsLong(key);
    }

    public void loadContainer(UserEventTracker.LoadCallback loadListener) {
        // GTMUserEventTracker.setupTracker ignores the call while a load is running, else replaces
        // any pending load request with one that carries loadListener.
        UserEventTrackingHelper.loadConatiner(context, loadListener);
    }

    /**
     * Reads a JSON file from files/UsageTracking into the given class. Returns null when the file
     * is missing or can't be read or parsed. Creates the directory as a side effect.
     */
    public <T> T readUsageFile(String filename, Class<T> classToRead) {
        File filesDir = context.getFilesDir();
        File usageDir = new File(filesDir, "UsageTracking");
        // The mkdirs result isn't checked; if creation fails the file won't exist and null is
        // returned.
        if (!usageDir.exists())
            usageDir.mkdirs();

        final File fileLaunchTime = new File(usageDir, filename);
        if (!fileLaunchTime.exists())
            return null;

        final ObjectMapper mapper = new ObjectMapper();
        try {
            // Jackson parse and mapping errors are IOExceptions too, so they are logged and yield
            // null.
            return mapper.readValue(fileLaunchTime, classToRead);
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

}
