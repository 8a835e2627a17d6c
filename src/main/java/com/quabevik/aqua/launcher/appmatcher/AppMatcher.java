package com.quabevik.aqua.launcher.appmatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matching of a theme's app slots to the apps on this device: each mapping names, as marshalled
 * component names (ComponentNameMapper), the component a slot stood for and the app that takes it.
 */
public final class AppMatcher {

    private AppMatcher() {
    }

    public static final class Mapping {
        private final String from;
        private final String to;

        public Mapping(String from, String to) {
            this.from = from;
            this.to = to;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }

    public static final class Result {
        private final List<Mapping> mappings;

        public Result(List<Mapping> mappings) {
            this.mappings = Collections.unmodifiableList(new ArrayList<Mapping>(mappings));
        }

        public List<Mapping> getMappings() {
            return mappings;
        }
    }
}
