/*
 * Loads the Google advertising ID once on a single-thread executor and caches it. prepareLoading
 * starts the load early. getInfo, which must be called off the main thread, returns the cached
 * value, or starts a load if none is running and waits up to five seconds for it. Loader and
 * waiter coordinate through this object's monitor.
 */
package com.quabevik.aqua.launcher.app.global;

import android.content.Context;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.controller.AdvertisingIdClientController;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GoogleAdvertisingIdClientController implements AdvertisingIdClientController {
    private static final long MAXIMUM_WAIT_TIME = 5000;
    
    private Context context;
    private ExecutorService executor;
    private Future<AdClientInfo> future;
    private AdClientInfo adInfo;
    /**
     * This is the same object the synchronized methods lock on, so getInfo's wait releases the
     * monitor the loader needs, and the loader's notifyAll wakes that wait.
     */
    private Object lock = this;
    
    public GoogleAdvertisingIdClientController(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
    }
    
    @Override
    public void prepareLoading() {
        startLoading();
    }

    @Override
    public synchronized AdClientInfo getInfo() {
        // getInfo can block for up to MAXIMUM_WAIT_TIME, so it is refused on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Do not call GoogleAdvertisingIdClientController.getInfo() on Main thread");
        }
        
        // If adID value is not valid, start loading adID and wait until MAXIMUM_WAIT_TIME
        if (adInfo == null) {
            if (future == null) {
                startLoading();
            }
            
            try {
                // Returns on notify, timeout or interrupt; adInfo may still be null then, and null
                // is returned.
                lock.wait(MAXIMUM_WAIT_TIME);
            } catch (InterruptedException e) {
            }
        }
        
        return adInfo;
    };
    
    private synchronized void startLoading() {
        future = executor.submit(new Callable<AdClientInfo>() {
            @Override
            public AdClientInfo call() throws Exception {
                String id = null;
                // Without Play Services a result is still stored, with a null ID and limit ad
                // tracking false.
                boolean isLAT = false;
                try {
                    try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        id = info.getId();
                        isLAT = info.isLimitAdTrackingEnabled();
                    } catch (GooglePlayServicesNotAvailableException e) {
                    }
                    
                    synchronized (lock) {
                        adInfo = new GoogleAdClientInfo(id, isLAT);
                        // After the first result the executor is shut down, and the cached adInfo
                        // serves every later getInfo call without waiting.
                        cleanup();
                        lock.notifyAll();
                    }
                    
                    return adInfo;
                    
                } catch (Exception e) {
                    synchronized (lock) {
                        // Clearing future lets the next getInfo start a new load. The notify wakes
                        // any waiter, which then returns null.
                        future = null;
                        lock.notifyAll();
                    }
                    throw  e;
                }
            }
        });
    }
    
    private void cleanup() {
        future = null;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
