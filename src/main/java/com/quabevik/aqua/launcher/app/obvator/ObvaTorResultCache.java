package com.quabevik.aqua.launcher.app.obvator;

import app.matching.ComponentEntry;

import java.util.Collection;

/**
 * Holds mappings in memory only. A null collection means not caching. An empty collection is
 * caching but matches nothing.
 */
public class ObvaTorResultCache {
    private Collection<ComponentEntry> result;

    public void saveTemporary(Collection<ComponentEntry> result) {
        this.result = result;
    }

    /**
     * Keys are marshalled component-name strings. The first equal source wins, and no match
     * returns null. As in ObvaTorApplier, an entry's packageName is the source and its className
     * the candidate.
     */
    public String getCandidateComponentName(String appComponentName) {
        if (result != null) {
            for (ComponentEntry r : result) {
                if (r.packageName.equals(appComponentName)) {
                    return r.className;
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
