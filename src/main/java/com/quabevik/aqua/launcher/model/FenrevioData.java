/*
 * Immutable record of an id and two long timestamps, fixed in the constructor and read back
 * through getters.
 */
package com.quabevik.aqua.launcher.model;

public class FenrevioData {
    private final long fenrevioId;

    private final long lastCheckTime;

    private final long downloadTime;

    /**
     * Parameters run id, download time, then last check time, which is not the field declaration
     * order, so callers must follow this signature.
     */
    public FenrevioData(long fenrevioId, long downloadTime, long lastCheckTime) {
        this.fenrevioId = fenrevioId;
        this.downloadTime = downloadTime;
        this.lastCheckTime = lastCheckTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public long getFenrevioId() {
        return fenrevioId;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }
}
