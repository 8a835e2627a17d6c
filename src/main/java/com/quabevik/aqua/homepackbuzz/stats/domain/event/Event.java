package com.quabevik.aqua.homepackbuzz.stats.domain.event;

import java.io.Serializable;
import java.util.Locale;

/**
 * One usage event for the theme stats service: who (user id) and where (country, language) it
 * happened; the subtypes add what happened.
 */
public interface Event extends Serializable {
    String getCountry();

    void setCountry(String country);

    Locale getLanguage();

    void setLanguage(Locale language);

    Long getUserId();

    void setUserId(Long userId);
}
