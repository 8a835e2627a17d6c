/*
 * One deco entry: scalar fields such as id, name, versions and position, plus an image map, ads,
 * apps, homepacks and an app folder, all bound by Jackson through the getter and setter pairs.
 * Unknown properties are ignored. The nested QuickAccessDecoDataResponse is a page of these
 * entries whose content overrides only add element-type hints, so list items come out as
 * QuickAccessDecoData rather than generic maps.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickAccessDecoData {

    /**
     * Images are looked up by string key; the keys are whatever the payload sends.
     */
    private Map<String,QuickAccessImageDataResponse>  images;
    private List<QuickAccessAdResponse> ads;
    private List<QuickAccessAppsResponse> apps;
    private List<QuickAccessFenrevioDataResponse> homepacks;
    /**
     * The property name comes from setAppFolder and getAppFolder, so Jackson binds "appFolder";
     * the setter's parameter name app_folder has no effect on binding.
     */
    private AppFolder appFolder;

    public List<QuickAccessAdResponse> getAds() {
        return ads;
    }

    public AppFolder getAppFolder() {
        return appFolder;
    }

    public List<QuickAccessAppsResponse> getApps() {
        return apps;
    }

    /**
     * Jackson derives property names from these accessors, so getFenrevio_id binds "fenrevio_id".
     * Renaming an accessor renames its JSON property.
     */
    public int getDisplay() {
        return display;
    }

    public int getFenrevio_downloadable() {
        return fenrevio_downloadable;
    }

    public long getFenrevio_id() {
        return fenrevio_id;
    }

    public List<QuickAccessFenrevioDataResponse> getHomepacks() {
        return homepacks;
    }

    public long getId() {
        return id;
    }

    public String getImage_base_url() {
        return image_base_url;
    }

    public Map<String, QuickAccessImageDataResponse> getImages() {
        return images;
    }

    public int getJson_version() {
        return json_version;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getUi_color() {
        return ui_color;
    }

    public int getVersion() {
        return version;
    }

    public void setAds(List<QuickAccessAdResponse> ads) {
        this.ads = ads;
    }

    public void setAppFolder(AppFolder app_folder) {
        this.appFolder = app_folder;
    }

    public void setApps(List<QuickAccessAppsResponse> apps) {
        this.apps = apps;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setFenrevio_downloadable(int fenrevio_downloadable) {
        this.fenrevio_downloadable = fenrevio_downloadable;
    }

    public void setFenrevio_id(long fenrevio_id) {
        this.fenrevio_id = fenrevio_id;
    }

    public void setHomepacks(List<QuickAccessFenrevioDataResponse> homepacks) {
        this.homepacks = homepacks;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage_base_url(String image_base_url) {
        this.image_base_url = image_base_url;
    }

    public void setImages(Map<String, QuickAccessImageDataResponse> images) {
        this.images = images;
    }

    public void setJson_version(int json_version) {
        this.json_version = json_version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUi_color(String ui_color) {
        this.ui_color = ui_color;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Declared after the accessors; where they sit has no effect, since Jackson finds these
     * properties through the getters and setters. Primitive fields left out of the payload stay 0
     * and the strings stay null.
     */
    private long id;
    private String name;
    private int display;
    private int json_version;
    private int version;
    private int position;
    /**
     * Kept as an int, so whatever number the payload sends is stored as is rather than turned into
     * a boolean.
     */
    private int fenrevio_downloadable;
    private long fenrevio_id;
    private String image_base_url;
    private String ui_color;

    /**
     * The class-level hint and the two method hints all name QuickAccessDecoData as the element
     * type of the content list.
     */
    @JsonDeserialize(contentAs = QuickAccessDecoData.class)
    public static class QuickAccessDecoDataResponse extends PageResponse<QuickAccessDecoData> {
        /**
         * Only adds the element-type hint; storing the list is left to PageResponse.
         */
        @Override
        @JsonDeserialize(contentAs = QuickAccessDecoData.class)
        public void setContent(List<QuickAccessDecoData> content) {
            super.setContent(content);
        }

        /**
         * Returns the list held by PageResponse unchanged.
         */
        @Override
        @JsonDeserialize(contentAs = QuickAccessDecoData.class)
        public List<QuickAccessDecoData> getContent() {
            return super.getContent();
        }

    }
}
