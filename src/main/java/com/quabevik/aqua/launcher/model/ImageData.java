/*
 * Mutable bean describing an image: its URI, data, thumb, type and content type, its width and
 * height with the dpi they belong to, an offset and rotation, an optional animated variant, a
 * prohibited flag and an update timestamp. copyFrom copies every field from another instance. The
 * scaled getters convert the stored size to a target dpi through BitmapUtils, and toString lists
 * every field in bracketed pairs.
 */
package com.quabevik.aqua.launcher.model;

import com.quabevik.common.util.BitmapUtils;

public class ImageData {

    /**
     * Never null: it starts as an empty string and setContainerName stores an empty string for
     * null.
     */
    private String containerName = "";
    /**
     * 0 means no dpi is recorded, and the scaled getters then return the stored size unchanged.
     */
    private int dpi;
    private String thumb;
    private String type;
    private String uri;
    private String data;
    private String contentType;
    private int width;
    private int height;
    private int dx = 0;
    private int dy = 0;
    private float degree = 0f;

    private String animatedUri;
    private String animatedData;

    private boolean isProhibited = false;
    
    private long dateUpdated = 0;

    /**
     * Copies every declared field; all are primitives or String references. The source must be
     * non-null.
     */
    public void copyFrom(ImageData source) {
        uri = source.uri;
        dx = source.dx;
        dy = source.dy;
        width = source.width;
        height = source.height;
        degree = source.degree;
        type = source.type;
        data = source.data;
        containerName = source.containerName;
        dpi = source.dpi;
        contentType = source.contentType;
        thumb = source.thumb;
        animatedUri = source.animatedUri;
        animatedData = source.animatedData;
        isProhibited = source.isProhibited;
        dateUpdated = source.dateUpdated;
    }

    public String getAnimatedData() {
        return animatedData;
    }

    public String getAnimatedUri() {
        return animatedUri;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getData() {
        return data;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public float getDegree() {
        return degree;
    }

    public int getDpi() {
        return dpi;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    public int getHeight() {
        return height;
    }

    public int getScaledHeight(int curDpi) {
        // If dpi is 0 or equals curDpi, the stored height is returned as is; for example, dpi 0
        // with curDpi 480 returns the raw height. Otherwise BitmapUtils converts the height from
        // the image dpi to curDpi.
        int imgDpi = dpi != 0 ? dpi : curDpi;
        if (imgDpi == curDpi)
            return height;
        else
            return BitmapUtils.convertDimensition(imgDpi, curDpi, height);
    }

    public int getScaledWidth(int curDpi) {
        // Follows the same dpi rule as getScaledHeight, applied to width.
        int imgDpi = dpi != 0 ? dpi : curDpi;
        if (imgDpi == curDpi)
            return width;
        else
            return BitmapUtils.convertDimensition(imgDpi, curDpi, width);
    }

    public String getThumb() {
        return thumb;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public boolean isProhibited() {
        return isProhibited;
    }

    public void setAnimatedData(String animatedData) {
        this.animatedData = animatedData;
    }

    public void setAnimatedUri(String animatedUri) {
        this.animatedUri = animatedUri;
    }

    public void setContainerName(String containerName) {

        // A null argument is stored as an empty string, keeping containerName non-null.
        if (null == containerName)
            this.containerName = "";
        else
            this.containerName = containerName;

    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setDx(int dx) {
        this.dx = dx;
    }

    public void setDy(int dy) {
        this.dy = dy;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setProhibited(boolean isProhibited) {
        this.isProhibited = isProhibited;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Appends each field as [name:value], for example "[uri:null][dx:0]", in the order shown
        // rather than declaration order. It ends with " / " and Object.toString, which gives the
        // class name and hash code.
        String result = "";
        result = new StringBuilder(result).append(String.format("[%s:%s]", "uri", uri)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "dx", dx)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "dy", dy)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "width", width)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "height", height)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "degree", degree)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "type", type)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "data", data)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "containerName", containerName)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "dpi", dpi)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "contentType", contentType)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "thumb", thumb)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "prohibited", isProhibited)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "dateUpdated", dateUpdated)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "animatedUri", animatedUri)).toString();
        result = new StringBuilder(result).append(String.format("[%s:%s]", "animatedData", animatedData)).toString();
        return new StringBuilder(result).append(" / ").append(super.toString()).toString();
    }

}
