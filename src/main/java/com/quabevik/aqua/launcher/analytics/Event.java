package com.quabevik.aqua.launcher.analytics;

/**
 * One analytics event: its category, its action and a label value (for example how long a setting
 * has been kept).
 */
public class Event {
    private final String category;
    private final String action;
    private final String value;

    public Event(String category, String action, String value) {
        this.category = category;
        this.action = action;
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }
}
