/*
 * Each draw picks its frame from elapsed time: it takes the time since start modulo the GIF's
 * length, seeks the Movie there and draws it scaled into the bounds. While running, each draw
 * invalidates the drawable to ask for the next one. Calling start after stop resets the clock, so
 * playback begins again at the first frame.
 */
package com.quabevik.aqua.launcher.app.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF read from a stream, looping, while started.
 */
public class GifAnimationDrawable extends Drawable implements Animatable {
    private final Movie movie;
    private long startTime;
    private boolean running;

    public GifAnimationDrawable(InputStream inputStream) throws IOException {
        movie = Movie.decodeStream(inputStream);
        // Movie.decodeStream returns null for unreadable data, and throwing here keeps the other
        // methods free of null checks.
        if (movie == null) throw new IOException("not a gif");
        // The bounds start at the GIF's own size, so draw scales by 1 until a caller sets other
        // bounds.
        setBounds(0, 0, movie.width(), movie.height());
        start();
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = movie.duration();
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // A zero duration pins the time to 0 and avoids a modulo by zero; with duration 1000 and
        // elapsed 2350, frame time is 350.
        movie.setTime(duration > 0 ? (int) (elapsed % duration) : 0);
        canvas.save();
        // The scale is taken about the bounds' top-left corner, so a 100x50 GIF drawn into 200x100
        // bounds is scaled by 2 and fills them.
        canvas.scale((float) getBounds().width() / movie.width(), (float) getBounds().height() / movie.height(), getBounds().left, getBounds().top);
        movie.draw(canvas, getBounds().left, getBounds().top);
        canvas.restore();
        if (running) invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() { return movie.width(); }

    @Override
    public int getIntrinsicHeight() { return movie.height(); }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override
    public void start() {
        // Restarting a running animation would reset its clock and jump back to the first frame,
        // so the call is ignored.
        if (running) return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() { running = false; }

    @Override
    public boolean isRunning() { return running; }
}
