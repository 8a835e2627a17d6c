package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.DeviceEvent;

/** A device event about an installed APK, with the install referrer it came with. */
public interface ApkInstallEvent extends DeviceEvent {
}
