/*
 * Holds the per-run state of one emitter: a pool of reusable particles pre-filled to the config's
 * capacity, the particles in flight, origin and timing bookkeeping, and a Matrix and Paint reused
 * for every draw. ParticleView creates one per startEmitting call and removes it once it is
 * finished with nothing active.
 */
package app.particles;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import logging.ErrorLogger;

public class EmitterState {
    public final Matrix matrix = new Matrix();

    public final Paint paint = new Paint();

    public boolean finished;

    public long lastUpdateTime = 0;

    public List<Particle> activeParticles = new ArrayList<>();

    public List<Particle> pool = new ArrayList<>();

    public int originX = 0;

    public int originY = 0;

    public EmitterConfig config;

    public List<Bitmap> bitmaps;

    /**
     * Milliseconds of emission time banked but not yet spent on spawning particles.
     */
    public long emitAccumulator;

    public EmitterState(EmitterConfig config) {
        this.config = config;
        if (config != null) {
            bitmaps = config.getBitmaps();
        }

        activeParticles.clear();

        pool.clear();

        if (this.config == null) {
            return;
        }

        for (int i = 0; i < this.config.getCapacity(); i++) {
            try {
                Particle particle = new Particle();
                pool.add(particle);
            } catch (Throwable th) {
                ErrorLogger.log(th);
            }
        }

        lastUpdateTime = 0;
        finished = false;
    }
}
