/*
 * Plain base for usage events that keeps the country, language and user id the Event interface
 * asks for, with no checks. All three start null. userId is a Long, so an unset user stays null
 * rather than becoming 0.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event;

import java.util.Locale;

public class EventBase implements Event {
    private static final long serialVersionUID = 1L;
    private String country;
    private Locale language;
    private Long userId;

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public Locale getLanguage() {
        return language;
    }

    @Override
    public void setLanguage(Locale language) {
        this.language = language;
    }

    @Override
    public Long getUserId() {
        return userId;
    }

    @Override
    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
