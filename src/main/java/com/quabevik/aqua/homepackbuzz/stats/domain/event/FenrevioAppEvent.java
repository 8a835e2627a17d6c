package com.quabevik.aqua.homepackbuzz.stats.domain.event;

/** An event about an app placed by a fenrevio. */
public interface FenrevioAppEvent extends FenrevioEvent, AppEvent {
}
