/*
 * Unchecked exception raised when an upload exceeds its size limit. It keeps the total upload
 * size, the widget data, icon and animated icon sizes, and the limit, all readable through
 * getters. Its message lists all five values as name=value pairs.
 */
package com.quabevik.aqua.launcher.app.error.homepackexport;

public class FenrevioUploadSizeMaxReachedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Set only in the constructor; there are getters but no setters.
     */
    private long uploadSize;
    private long widgetDataSize;
    private long myIconSize;
    private long animatedMyIconSize;
    private long maxSize;

    public FenrevioUploadSizeMaxReachedException(long uploadSize, long widgetDataSize, long myIconSize, long animatedMyIconSize, long maxSize) {
        super("uploadSize=" + uploadSize + ", widgetDataSize=" + widgetDataSize + ", myIconSize=" + myIconSize
                + ", animatedMyIconSize=" + animatedMyIconSize + ", maxSize=" + maxSize);

        this.uploadSize = uploadSize;
        this.widgetDataSize = widgetDataSize;
        this.myIconSize = myIconSize;
        this.animatedMyIconSize = animatedMyIconSize;
        this.maxSize = maxSize;
    }

    public long getAnimatedMyIconSize() {
        return animatedMyIconSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getMyIconSize() {
        return myIconSize;
    }

    public long getUploadSize() {
        return uploadSize;
    }

    public long getWidgetDataSize() {
        return widgetDataSize;
    }

}
