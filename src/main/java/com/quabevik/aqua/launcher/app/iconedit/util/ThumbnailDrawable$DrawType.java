/*
 * Selects how ThumbnailLoader scales a loaded bitmap inside its ImageView.
 */
package com.quabevik.aqua.launcher.app.iconedit.util;

public enum ThumbnailDrawable$DrawType {
    centerInside,
    centerCrop
}
