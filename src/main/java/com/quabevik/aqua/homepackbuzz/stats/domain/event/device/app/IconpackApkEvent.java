package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.Event;

/** An event about an icon pack delivered as an APK. */
public interface IconpackApkEvent extends Event {
}
