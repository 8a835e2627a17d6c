package com.quabevik.aqua.homepackbuzz.stats.domain.event;

/** An event about one app, named by its package. */
public interface AppEvent extends Event {
    String getPackageName();

    void setPackageName(String packageName);
}
