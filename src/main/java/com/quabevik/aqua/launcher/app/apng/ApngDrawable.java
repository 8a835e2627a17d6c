package com.quabevik.aqua.launcher.app.apng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

/**
 * A floating launcher image read from a PNG (or APNG) file. It draws the file's base bitmap (the
 * first frame); start and stop only mark it running, and clearCache forgets the file so a later
 * start reads nothing.
 */
public class ApngDrawable extends BitmapDrawable implements Animatable {
    private final Bitmap baseBitmap;
    private File file;
    private boolean running;

    public ApngDrawable(Context context, File file, Bitmap baseBitmap) {
        super(context.getResources(), baseBitmap);
        this.file = file;
        this.baseBitmap = baseBitmap;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    public File getFile() {
        return file;
    }

    public void clearCache() {
        file = null;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
