package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.FenrevioEvent;

/** An event about a fenrevio delivered as an APK. */
public interface FenrevioApkEvent extends FenrevioEvent {
}
