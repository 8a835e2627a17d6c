package com.quabevik.aqua.launcher.app.error.homepackexport;

/**
 * Unchecked. Writing the device info file of an export failed; the cause is passed through.
 */
public class DeviceInfoWriteException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DeviceInfoWriteException(Throwable throwable) {
        super(throwable);
    }
}
