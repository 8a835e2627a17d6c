/*
 * Reacts to broadcasts by keeping the memory notification, its alarm and MemoryNotificationService
 * in step with the user's setting. When the notification preference is on and no smart tool is
 * installed, a power-connected broadcast schedules the alarm, a user-present broadcast runs a
 * MemoryAnalyzer and stops the service, and any other action analyzes memory if the screen is on
 * or starts the service if it is off, then reschedules the alarm. Otherwise the alarm is cancelled
 * and the service stopped. Analysis results come back through mAnalyzerCallback, and onReceive
 * stores mContext before any analysis so showNotification can use it.
 */
package jp.co.weltalin.android.saloon.defrag;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import jp.co.weltalin.android.saloon.defrag.service.MemoryNotificationService;
import jp.co.weltalin.android.ysmarttool.lib.launcher.SmartToolLauncher;

public class MemoryNotificationReceiver extends BroadcastReceiver {

    private Context mContext;
    private SmartToolLauncher mLauncher;
    private boolean mHasSmartTool = false;
    private MemoryAnalyzer memoryAnalyzer;
    private MemoryStatus memoryStatus;
    /**
     * Receives the analyzer's result; a failure is ignored, so nothing is shown and no retry
     * happens.
     */
    private final MemoryOperator.OperatorCallback mAnalyzerCallback = new MemoryOperator.OperatorCallback() {
        @Override
        public void onSuccess(MemoryStatus status) {
            showNotification(status);
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Registers this instance only for ACTION_USER_PRESENT; pair it with unregisterReceiver on the
     * same context, since Android throws IllegalArgumentException when unregistering a receiver
     * that is not registered.
     */
    public void registerReceiver(final Context pContext) {
        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction(Intent.ACTION_USER_PRESENT);
        pContext.registerReceiver(this, inFilter);
    }

    public void unregisterReceiver(final Context pContext) {
        pContext.unregisterReceiver(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // These fields are rebuilt on every broadcast, so the smart-tool check reflects the
        // packages installed right now.
        mContext = context;
        mLauncher = new SmartToolLauncher(mContext, mContext.getPackageManager());
        mHasSmartTool = mLauncher.hasSmartTool();
        // Defaults to true, so the notification is on until the user turns it off.
        boolean isNotificationOn = MemoryPrefs.MEMORY_NOTIFICATON_SETTING.getValue(context.getApplicationContext());

        if (isNotificationOn && !mHasSmartTool) {
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                if (!mHasSmartTool) {
                    //充電開始
                    MemoryNotificationManager.setupAlarmManager(mContext);
                }

            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                memoryAnalyzer = new MemoryAnalyzer(context);
                memoryStatus = MemoryAnalyzer.getCachedState();
                memoryAnalyzer.operate(mAnalyzerCallback);
                Intent serviceIntent = new Intent(context, MemoryNotificationService.class);
                context.stopService(serviceIntent);
            } else {
                PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn;

                // PowerManager.isScreenOn is used up to KitKat and isInteractive after it; the
                // NewApi suppression covers the newer call.
                if ((Build.VERSION.SDK_INT) <= Build.VERSION_CODES.KITKAT) {
                    isScreenOn = powerManager.isScreenOn();
                } else {
                    isScreenOn = powerManager.isInteractive();
                }
                if (isScreenOn) {
                    memoryAnalyzer = new MemoryAnalyzer(context);
                    memoryStatus = MemoryAnalyzer.getCachedState();
                    memoryAnalyzer.operate(mAnalyzerCallback);
                } else {
                    Intent serviceIntent = new Intent(context, MemoryNotificationService.class);
                    context.startService(serviceIntent);
                }
                // Runs for both screen states, so the next check is scheduled whether or not
                // analysis ran now.
                MemoryNotificationManager.setupAlarmManager(mContext);
            }
        } else {
            // The setting is off or a smart tool is present, so every scheduled check and the
            // background service are shut down.
            MemoryNotificationManager.cancelAlarmManager(context);
            Intent serviceIntent = new Intent(context, MemoryNotificationService.class);
            context.stopService(serviceIntent);
        }
    }

    private void showNotification(MemoryStatus pStatus) {
        // Only fair (free 20–29%) and poor (below 20%) levels notify; fine, good and unknown stay
        // silent.
        int level = pStatus.getLevel();
        if (level == MemoryStatus.LEVEL_POOR || level == MemoryStatus.LEVEL_FAIR) {
            MemoryNotificationManager.showMemoryMessageNotification(mContext, pStatus.getLevel());
        }
    }


}
