/*
 * Holds a background drawable resource id with two flags, whether it needs a color filter and
 * whether it supports uniform scaling. The shorter constructors default the filter flag to true
 * and uniform scaling to false.
 */
package com.quabevik.aqua.launcher.app.view.infobadge;

public class BackgroundDrawableSet {
    int drawableId;
    boolean isNeedColorFilter;
    boolean uniformScaleSupport;

    public BackgroundDrawableSet(int drawableId) {
        this(drawableId, true);
    }
    public BackgroundDrawableSet(int drawableId, boolean isNeedColorFilter) {
        this(drawableId, isNeedColorFilter, false);
    }
    public BackgroundDrawableSet(int drawableId, boolean isNeedColorFilter, boolean uniformScaleSupport) {
        super();
        this.drawableId = drawableId;
        this.isNeedColorFilter = isNeedColorFilter;
        this.uniformScaleSupport = uniformScaleSupport;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public boolean isNeedColorFilter() {
        return isNeedColorFilter;
    }

    public boolean isUniformScale() {
        return uniformScaleSupport;
    }
}
