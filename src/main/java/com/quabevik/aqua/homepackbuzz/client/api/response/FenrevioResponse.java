/*
 * A JSON-bound record with an id, description, thumbnail and four element lists. The field
 * annotations make Jackson build each list element as the named response type, so the generic
 * lists hold that type at runtime. Unknown properties are skipped.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FenrevioResponse {
    private long id;
    private String description;
    private String thumbnail;

    /**
     * myicons and bgs share the MyIconResponse element type and are kept as two separate lists.
     */
    @JsonDeserialize(contentAs = MyIconResponse.class)
    private List<MyIconResponse> myicons;

    @JsonDeserialize(contentAs = MyIconResponse.class)
    private List<MyIconResponse> bgs;

    @JsonDeserialize(contentAs = AnimatedMyIconResponse.class)
    private List<AnimatedMyIconResponse> animatedMyicons;

    @JsonDeserialize(contentAs = FenrevioTimelineScreenshotResponse.class)
    private List<FenrevioTimelineScreenshotResponse> screenshots;

    /**
     * Getters return the stored list itself, not a copy. Changing it changes this response, and it
     * is null when the JSON has no such array.
     */
    public List<AnimatedMyIconResponse> getAnimatedMyicons() {
        return animatedMyicons;
    }

    public List<MyIconResponse> getBgs() {
        return bgs;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public List<MyIconResponse> getMyicons() {
        return myicons;
    }

    public List<FenrevioTimelineScreenshotResponse> getScreenshots() {
        return screenshots;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Setters keep the caller's list reference, so later changes to that list show up here.
     */
    public void setAnimatedMyicons(List<AnimatedMyIconResponse> animatedMyicons) {
        this.animatedMyicons = animatedMyicons;
    }

    public void setBgs(List<MyIconResponse> bgs) {
        this.bgs = bgs;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMyicons(List<MyIconResponse> myicons) {
        this.myicons = myicons;
    }

    public void setScreenshots(List<FenrevioTimelineScreenshotResponse> screenshots) {
        this.screenshots = screenshots;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
