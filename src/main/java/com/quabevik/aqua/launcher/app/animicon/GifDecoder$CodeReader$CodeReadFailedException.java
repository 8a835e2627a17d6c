/*
 * Checked exception that adds nothing to Exception beyond a fixed serial version.
 */
package com.quabevik.aqua.launcher.app.animicon;

    public class GifDecoder$CodeReader$CodeReadFailedException extends Exception {
        private static final long serialVersionUID = 1259111610324582255L;
    };
