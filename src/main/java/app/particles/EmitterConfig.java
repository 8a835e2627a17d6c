/*
 * Supplies an emitter's capacity, emission timing, bitmaps and per-particle start parameters.
 */
package app.particles;

import android.graphics.Bitmap;

import java.util.List;

public interface EmitterConfig {
    int getEmitCount();
    int getEmitRate();
    int getCapacity();
    List<Bitmap> getBitmaps();
    int getBurstCount();

    ParticleParams createParticle(int x, int y);
}
