/*
 * Sends user events and reads remote configuration through Google Tag Manager, routing all Tag
 * Manager work through one background HandlerThread. Callers post two kinds of messages to that
 * thread: a setup request that loads the container named by the gtm_container_id resource, and
 * event pushes bound for the Tag Manager data layer. Both kinds are handled in the order they were
 * sent. Config getters read the container held by ContainerHolderSingleton and fall back to null,
 * false or zero until one is stored. When the container ID resource is empty, no thread is created
 * and every method except newAppLaunch does nothing.
 */
package com.quabevik.aqua.launcher.app.global;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.ga.util.ContainerHolderSingleton;
import com.quabevik.aqua.launcher.ga.util.ContainerLoadedCallback;
import com.quabevik.aqua.launcher.globalcore.R;
import com.quabevik.aqua.launcher.util.PeriodOfUseHelper;
import com.quabevik.common.analytics.UserEventTracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GTMUserEventTracker implements UserEventTracker {
    
    private static final boolean DEBUG = false;
    
    private final static String TAG = "TagManagerHelper";
    
    private static final int MSG_SETUP_TRACKER = 100;
    private static final int MSG_PUSH_EVENT = 101;

    private static final String KEY_ITEMNAME = "itemName";
    private static final String KEY_ITEMVALUE = "itemValue";
    private static final String KEY_PERIOD_OF_USE = "periodOfUse";
    
    private Context context;
    private Handler eventPushHandler;
    private HandlerThread pushThread;
    /**
     * Set on the handler thread when a load starts and cleared when its result arrives.
     * setupTracker checks it to drop requests made while a load is running.
     */
    private boolean doingLoadContainer = false;
    /**
     * Set after any load result, success or failure; from then on setup requests call onSuccess
     * without loading again.
     */
    private boolean containerLoaded = false;
    
    private String containerId;
    /**
     * False when gtm_container_id is empty. In that case no thread or handler exists and
     * eventPushHandler stays null, so each method must check isSupportGTM before using it.
     */
    private boolean hasContainerId;
    
    public GTMUserEventTracker(Context context) {
        // Only the application context is kept, so the caller's context is not retained by the
        // tracker or its thread.
        this.context = context.getApplicationContext();
        containerId = context.getString(R.string.gtm_container_id);
        hasContainerId = !TextUtils.isEmpty(containerId);
        if (isSupportGTM())
            initThread();
    }
    
    private boolean isSupportGTM() {
        return hasContainerId;
    }

    @Override
    public void setupTracker(final LoadCallback loadCallback) {
        if (doingLoadContainer) {
            Log.d(TAG, "ignore load container, because now loading...");
            return;
        }

        if (isSupportGTM()) {
            // Removing queued setup messages first collapses several quick requests into one. The
            // callback of a removed message is never called.
            eventPushHandler.removeMessages(MSG_SETUP_TRACKER);
            Message msg = Message.obtain(eventPushHandler, MSG_SETUP_TRACKER, loadCallback);
            eventPushHandler.sendMessage(msg);
        }
    }

    @Override
    public void pushOpenScreenEvent(String category, String action) {
        pushGeneralEvent(category, "open_"+action);
    }

    @Override
    public void pushCloseScreenEvent(String category, String action) {
        pushGeneralEvent(category, "close_"+action);
    }

    @Override
    public void pushGeneralEvent(String category, String action) {
        pushGeneralEvent(category, action, null);
    }

    @Override
    public void pushGeneralEvent(String category, String action, String value) {
        if (isSupportGTM()) {
            // For example, pushOpenScreenEvent("home", "menu") pushes event "home" with itemName
            // "open_menu", itemValue null, and periodOfUse set to the getDay value of the current
            // period of use.
            Map<String, Object> dataMap = DataLayer.mapOf(KEY_ITEMNAME, action);

            dataMap.put(KEY_ITEMVALUE, value);
            // The period of use is read on the caller's thread when the event is created, not
            // later when the handler pushes it.
            dataMap.put(KEY_PERIOD_OF_USE, PeriodOfUseHelper.getPeriod(context).getDay());
            Message msg = createPushMessage(category, dataMap);
            // Events queue behind any pending setup message and are handled in order, but a push
            // does not wait for the container's asynchronous load to finish.
            eventPushHandler.sendMessage(msg);
        }
    }
    
    @Override
    public String getConfigValueAsString(String key) {
        String configValue = null;

        if (isSupportGTM()) {
            // Each config getter returns its fallback while no holder is stored, either because
            // setup has not run or because its result has not arrived yet.
            ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
            if (containerHolder != null)
                configValue = containerHolder.getContainer().getString(key);
            else
                Log.w(TAG, "GTM container isn't loaded, Please load container first, ");
        }
        return configValue;
    }
    
    @Override
    public boolean getConfigValueAsBoolean(String key) {
        boolean configValue = false;
        if (isSupportGTM()) {
            ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
            if (containerHolder != null)
                configValue = containerHolder.getContainer().getBoolean(key);
            else
                Log.w(TAG, "GTM container isn't loaded, Please load container first, ");
        }
        return configValue;
    }

    @Override
    public void refreshConfig() {
        if (isSupportGTM()) {
            ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
            // Without a stored holder there is nothing to refresh, so a fresh load is started with
            // no callback instead.
            if (containerHolder != null)
                containerHolder.refresh();
            else
                setupTracker(null);
        }
    }

    @Override
    public long getConfigValueAsLong(String key) {
        long configValue = 0;
        if (isSupportGTM()) {
            ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
            if (containerHolder != null)
                configValue = containerHolder.getContainer().getLong(key);
            else
                Log.w(TAG, "GTM container isn't loaded, Please load container first, ");
        }
        return configValue;
    }

    @Override
    public double getConfigValueAsDouble(String key) {
        double configValue = 0;
        if (isSupportGTM()) {
            ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
            if (containerHolder != null)
                configValue = containerHolder.getContainer().getDouble(key);
            else
                Log.w(TAG, "GTM container isn't loaded, Please load container first, ");
        }
        return configValue;
    }

    @Override
    public void newAppLaunch(String packageName) {
        // Goes through getHomepackbuzzStatsDelegator rather than Tag Manager, and runs even when
        // no container ID is set.
        LauncherApplication.getInstance().getHomepackbuzzStatsDelegator().newAppLaunch(packageName);
    }
    
    private Message createPushMessage(String category, Map<String, Object> dataMap) {
        PushObject pushObject = new PushObject();
        pushObject.category = category;
        pushObject.dataMap = dataMap;
        // Obtaining the message with the handler as its target lets sendMessage deliver it to the
        // push thread.
        Message msg = Message.obtain(eventPushHandler);
        msg.what = MSG_PUSH_EVENT;
        msg.obj = pushObject;
        
        return msg;
    }
    
    class PushObject {
        String category;
        Map<String, Object> dataMap;
    }
    
    private void initThread() {
        // Background priority keeps Tag Manager work away from the UI threads. The thread is
        // started before its looper is taken, because getLooper returns null for a thread that has
        // not started.
        pushThread = new HandlerThread("GTM push thread", Process.THREAD_PRIORITY_BACKGROUND);
        pushThread.start();
        eventPushHandler = new Handler(pushThread.getLooper(), eventPushHandlerCallback);
    }
    
    private Handler.Callback eventPushHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Unknown message codes return false, which leaves the message to the Handler's own
            // handleMessage.
            boolean ret = false;
            if (msg.what == MSG_SETUP_TRACKER) {
                handleSetupTracker((LoadCallback) msg.obj);
                ret = true;
            } else if (msg.what == MSG_PUSH_EVENT) {
                handlePushEvent((PushObject) msg.obj);
                ret = true;
            }

            return ret;
        }
    };
    
    protected void handlePushEvent(PushObject pushObject) {
        // Runs on the push thread, one event at a time, in the order the messages were sent.
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();

        dataLayer.pushEvent(pushObject.category, pushObject.dataMap);
    }
    
    private void handleSetupTracker(final LoadCallback loadCallback) {
        // After the first result, further setups succeed at once, even if that first result was a
        // failure.
        if (containerLoaded) {
            if(loadCallback != null)
                loadCallback.onSuccess();
            return;
        }
        
        doingLoadContainer = true;
        final TagManager tagManager = TagManager.getInstance(context);
        // Prefers a saved or network container over the default one packaged as
        // R.raw.gtm_default_container.
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(containerId,
                        R.raw.gtm_default_container);
        // The wait is bounded: after 2 seconds the callback receives a holder with a non-success
        // status and takes the failure branch.
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // Stored before the status check, so config getters read this holder even after a
                // failed load.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    Log.e(TAG, "failure loading container");
                    if(loadCallback != null)
                        loadCallback.onFailed();
                } else {
                    ContainerHolderSingleton.setContainerHolder(containerHolder);
                    ContainerLoadedCallback.registerCallbacksForContainer(container);
                    // The listener is attached only after a successful load, so later container
                    // updates reach ContainerLoadedCallback.
                    containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());
                    if(loadCallback != null)
                        loadCallback.onSuccess();
                }
                containerLoaded = true;
                doingLoadContainer = false;
            }
        }, 2, TimeUnit.SECONDS);
    }
}
