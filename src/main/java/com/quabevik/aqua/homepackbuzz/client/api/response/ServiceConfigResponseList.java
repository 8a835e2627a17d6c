/*
 * Wrapper that Jackson fills with a list of ServiceConfigResponse infos plus a version, an update
 * interval in days and an available flag; unknown properties are ignored.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceConfigResponseList {
    /**
     * This field hint applies to the infos property, so each element of the JSON array becomes a
     * ServiceConfigResponse.
     */
    @JsonDeserialize(contentAs = ServiceConfigResponse.class)
    private List<ServiceConfigResponse> infos;
    private int version;
    /**
     * Stays 0, version stays 0 and available stays false when the payload leaves them out.
     */
    private int updateIntervalDays;
    private boolean available;

    public List<ServiceConfigResponse> getInfos() {
        return infos;
    }

    public int getUpdateIntervalDays() {
        return updateIntervalDays;
    }

    public int getVersion() {
        return version;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setInfos(List<ServiceConfigResponse> infos) {
        this.infos = infos;
    }

    public void setUpdateIntervalDays(int updateIntervalDays) {
        this.updateIntervalDays = updateIntervalDays;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
