package com.quabevik.aqua.launcher.app.error;

/**
 * Unchecked. The widget data of an export is larger than the service takes; the message gives the size.
 */
public class ExportWidgetDatasMaxReachedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ExportWidgetDatasMaxReachedException(String detailMessage) {
        super(detailMessage);
    }
}
