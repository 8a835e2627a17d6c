/*
 * A JSON-bound pair of id and download time, with a named list type for arrays of these records.
 * Unknown properties are skipped, and a missing number stays 0.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FenrevioDownloadData {
    private long id;
    private long downloadTime;
    
    public long getDownloadTime() {
        return downloadTime;
    }
    public long getId() {
        return id;
    }
    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }
    public void setId(long id) {
        this.id = id;
    }
    
    /**
     * The annotation makes Jackson build each element as FenrevioDownloadData.
     */
    @JsonDeserialize(contentAs = FenrevioDownloadData.class)
    public static class FenrevioDownloadDataList extends ArrayList<FenrevioDownloadData> {
        private static final long serialVersionUID = 1L;
    }
}
