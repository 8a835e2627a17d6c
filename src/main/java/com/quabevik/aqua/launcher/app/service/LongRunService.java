/*
 * Each start first sends a StopSelf request to FakeLongRunService, ending its placeholder
 * foreground phase, then runs the base class's handling; returning 1 (START_STICKY) asks the
 * system to restart the service if killed.
 */
package com.quabevik.aqua.launcher.app.service;

import android.content.Intent;

import app.fenrevio.LongRunServiceBase;

public class LongRunService extends LongRunServiceBase {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tells the placeholder service to stop itself.
        Intent tmpIntent = new Intent(this, FakeLongRunService.class);
        tmpIntent.putExtra("StopSelf", "StopSelf");
        startForegroundService(tmpIntent);
        super.onStartCommand(intent, flags, startId);
        return 1;
    }
}
