package app.usage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.login.LoginManager;
import app.login.ServiceLocator;

import com.quabevik.common.util.TimberLog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tagmanager.ContainerHolder;

import gcm.registration.GtmContainerLoader;

import logging.ErrorLogger;

import java.io.File;
import java.io.IOException;

import ui.ToastUtils;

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
        LoginManager loginManager = ServiceLocator.getInstance().loginManager;
        // The cast requires the registered LoginManager to be a GtmContainerLoader, or it throws
        // ClassCastException.
        if (loginManager != null && ((GtmContainerLoader) loginManager).initialized) {
            ContainerHolder containerHolder = ToastUtils.containerHolder;
            if (containerHolder != null && containerHolder.getContainer() != null) {
                return containerHolder.getContainer().getLong(key);
            }

            TimberLog.w("TagManagerHelper", "GTM container isn't loaded, Please load container first, ");
        }
        return 0;
    }

    public void loadContainer(LoginManager.LoginListener loadListener) {
        LoginManager loginManager = ServiceLocator.getInstance().loginManager;
        if (loginManager == null) {
            return;
        }

        GtmContainerLoader loader = (GtmContainerLoader) loginManager;
        // When a load is running or the loader isn't initialized, no message is sent and
        // loadListener is not passed on.
        if (loader.loading) {
            TimberLog.d("TagManagerHelper", "ignore load container, because now loading...");
        } else if (loader.initialized) {
            // replaces any pending load request
            loader.handler.removeMessages(100);
            // The listener travels as the message object with what = 100.
            Message msg = Message.obtain(loader.handler, 100, loadListener);
            loader.handler.sendMessage(msg);
        }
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
