package jp.co.weltalin.android.saloon.defrag.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.co.weltalin.android.saloon.defrag.MemoryNotificationReceiver;

/**
 * Started by MemoryNotificationReceiver while the screen is off and stopped on unlock. While it
 * runs it keeps a MemoryNotificationReceiver registered for the unlock broadcast, which can only
 * be received by a registered receiver, so the memory check runs when the user unlocks.
 */
public class MemoryNotificationService extends Service {

    private MemoryNotificationReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new MemoryNotificationReceiver();
        mReceiver.registerReceiver(this);
    }

    @Override
    public void onDestroy() {
        mReceiver.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
