package com.quabevik.aqua.launcher.app.obvator;

import com.quabevik.aqua.launcher.appmatcher.AppMatcher;

import java.util.Collection;

/**
 * Holds mappings in memory only. A null collection means not caching. An empty collection is
 * caching but matches nothing.
 */
public class ObvaTorResultCache {
    private Collection<AppMatcher.Mapping> result;

    public void saveTemporary(Collection<AppMatcher.Mapping> result) {
        this.result = result;
    }

    /**
     * Keys are marshalled component-name strings. The first equal source wins, and no match
     * returns null.
     */
    public String getCandidateComponentName(String appComponentName) {
        if (result != null) {
            for (AppMatcher.Mapping r : result) {
                if (r.getFrom().equals(appComponentName)) {
                    return r.getTo();
                }
            }
            return null;
        } else {
            return null;
        }
    }


    public void clear() {
        result = null;
    }

    public boolean isCaching() {
        return result != null;
    }
}
