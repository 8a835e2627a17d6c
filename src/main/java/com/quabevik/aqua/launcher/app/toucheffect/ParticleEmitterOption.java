/*
 * Supplies an emitter's configuration: pool size, emission rate and grouping, first-frame burst,
 * textures, and new per-particle parameters for a given emitter position.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import android.graphics.Bitmap;

import java.util.List;

public interface ParticleEmitterOption {

    int getParticleCount();
    int getParticleCountPerSeconds();
    int getParticleCountPerEmitting();
    int getFirstShotParticleCount();
    
    List<Bitmap> getTextureBitmaps();
    ParticleParams createNewParticleParams(int x, int y);
}
