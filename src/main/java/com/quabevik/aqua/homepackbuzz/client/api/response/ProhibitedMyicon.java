/*
 * Pair of ids, a myicon id and an original fenrevio id, that Jackson fills through the setters;
 * unknown properties are ignored.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProhibitedMyicon {
    private long myiconId;
    private long originalFenrevioId;

    /**
     * Jackson needs this no-arg constructor to create the object before calling setters, since the
     * copy constructor is also declared.
     */
    public ProhibitedMyicon() {
    }

    public long getMyiconId() {
        return myiconId;
    }

    public long getOriginalFenrevioId() {
        return originalFenrevioId;
    }

    public void setMyiconId(long myiconId) {
        this.myiconId = myiconId;
    }

    public void setOriginalFenrevioId(long originalFenrevioId) {
        this.originalFenrevioId = originalFenrevioId;
    }

    /**
     * Copies both ids from forClone; a null forClone throws NullPointerException.
     */
    public ProhibitedMyicon(ProhibitedMyicon forClone) {
        this.myiconId = forClone.myiconId;
        this.originalFenrevioId = forClone.originalFenrevioId;
    }
}
