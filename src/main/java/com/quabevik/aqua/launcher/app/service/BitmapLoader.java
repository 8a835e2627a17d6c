/*
 * Supplies a screenshot bitmap on demand, from wherever the implementation loads it.
 */
package com.quabevik.aqua.launcher.app.service;

import android.graphics.Bitmap;

public interface BitmapLoader {
    Bitmap getScreenshotBitmap();
}
