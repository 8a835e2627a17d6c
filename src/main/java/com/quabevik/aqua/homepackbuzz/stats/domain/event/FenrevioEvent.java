package com.quabevik.aqua.homepackbuzz.stats.domain.event;

/** An event about one fenrevio (theme package). */
public interface FenrevioEvent extends Event {
    Long getFenrevioId();

    void setFenrevioId(Long fenrevioId);
}
