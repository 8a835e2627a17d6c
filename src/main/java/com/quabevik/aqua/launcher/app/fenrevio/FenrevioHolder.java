package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.aqua.homepackxml.XFenrevio;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Upload form callback bound to one uploader and the fenrevio being uploaded.
 */
public class FenrevioHolder implements FenrevioUploadFormPanel.UploadFormCallback {
    public final FenrevioUploader host;
    public final XFenrevio fenrevio;

    public FenrevioHolder(FenrevioUploader host, XFenrevio fenrevio, AtomicBoolean changedIcon) {
        this.host = host;
        this.fenrevio = fenrevio;
    }
}
