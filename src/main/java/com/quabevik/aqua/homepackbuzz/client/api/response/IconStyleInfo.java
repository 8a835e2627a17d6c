/*
 * An icon style definition read from and written to JSON streams. Unknown properties are skipped
 * on read. Each read or write builds a fresh ObjectMapper with default settings, so no mapper
 * state is shared between calls. Only the four filename properties have setters; the other values
 * come from the JSON or keep their defaults.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IconStyleInfo {

    private String id;
    private String titleImage;
    private String titleImageFilename;
    private String baseImage;
    private String baseImageFilename;
    private String maskImage;
    private String maskImageFilename;
    private String overlayImage;
    private String overlayImageFilename;
    private int position;
    /**
     * Primitives, so a value missing from the JSON reads as 0 or 0.0.
     */
    private double iconScale;
    private double iconX;
    private double iconY;
    private long dateUpdated;
    private int version;

    public String getBaseImage() {
        return baseImage;
    }

    public String getBaseImageFilename() {
        return baseImageFilename;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public double getIconScale() {
        return iconScale;
    }

    public double getIconX() {
        return iconX;
    }

    public double getIconY() {
        return iconY;
    }

    public String getId() {
        return id;
    }

    public String getMaskImage() {
        return maskImage;
    }

    public String getMaskImageFilename() {
        return maskImageFilename;
    }

    public String getOverlayImage() {
        return overlayImage;
    }

    public String getOverlayImageFilename() {
        return overlayImageFilename;
    }

    public int getPosition() {
        return position;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getTitleImageFilename() {
        return titleImageFilename;
    }

    public int getVersion() {
        return version;
    }

    /**
     * These four setters are the only public way to change a loaded style, for example to record
     * the local file names after the images are stored.
     */
    public void setBaseImageFilename(String baseImageFilename) {
        this.baseImageFilename = baseImageFilename;
    }

    public void setMaskImageFilename(String maskImageFilename) {
        this.maskImageFilename = maskImageFilename;
    }

    public void setOverlayImageFilename(String overlayImageFilename) {
        this.overlayImageFilename = overlayImageFilename;
    }

    public void setTitleImageFilename(String titleImageFilename) {
        this.titleImageFilename = titleImageFilename;
    }

    /**
     * With Jackson's default settings the input stream is closed once parsing ends. A malformed or
     * mistyped document throws IOException.
     */
    public static IconStyleInfo createFromJson(InputStream in) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(in, IconStyleInfo.class);
    }

    /**
     * Writes UTF-8 JSON with one property per getter, including the four filename fields. With
     * Jackson's default settings it closes the output stream after writing.
     */
    public void writeToJson(OutputStream out) throws UnsupportedEncodingException, IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(out, this);
    }
}
