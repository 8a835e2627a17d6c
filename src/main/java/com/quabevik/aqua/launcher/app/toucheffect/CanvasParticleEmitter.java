/*
 * Runs a pooled particle effect drawn on a Canvas. Particles are preallocated into cachedParticles
 * from the option's particle count. update moves them into particles at the rate the option sets,
 * advances each by the elapsed time and returns dead ones to the pool. draw renders each live
 * particle's texture with its position, rotation, scale and tint. Callers set the emitter position
 * and call update then draw each frame; after stop, isCompleted turns true once no live particles
 * remain.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.quabevik.aqua.launcher.gl.Utils;

import java.util.ArrayList;
import java.util.List;

public class CanvasParticleEmitter {
    
    private List<Particle> particles = new ArrayList<Particle>();
    /**
     * Pool of idle particles; particles only move between the two lists, so the pool size caps how
     * many can be live at once.
     */
    private List<Particle> cachedParticles = new ArrayList<Particle>();
    
    private List<Bitmap> textures;
    
    private int emitterX = 0;
    private int emitterY = 0;
    
    private final Matrix drawingMatrix = new Matrix();
    private final Paint drawingPaint = new Paint();
    private ParticleEmitterOption emitterOption;
    
    /**
     * Zero means no frame has run yet; the next update treats that frame as the first shot.
     */
    private long prevTime = 0;
    /**
     * Milliseconds banked toward the next emission group.
     */
    private long particleAddRemainTime;
    private boolean isRunning;
    private boolean isStopped;

    public CanvasParticleEmitter(ParticleEmitterOption emitterOption) {
        this.emitterOption = emitterOption;
        if (emitterOption != null)
            this.textures = emitterOption.getTextureBitmaps();
        
        createParticleCache();
    }

    public void setEmitterPosition(int x, int y) {
        this.emitterX = x;
        this.emitterY = y;
    }
    
    /**
     * Stops new emission only; live particles keep updating until they die.
     */
    public void stop() {
        isStopped = true;
    }

    public void init() {
        if (!isRunning) {
            createParticleCache();
            isRunning = false;
        }
    }
    
    /**
     * Rebuilds the pool from scratch, dropping any live particles, and resets prevTime so emission
     * timing restarts. A particle whose construction throws is skipped, leaving the pool smaller.
     */
    private void createParticleCache() {
        particles.clear();
        cachedParticles.clear();
        
        if (emitterOption != null) {
            for (int i=0; i<emitterOption.getParticleCount(); i++) {
                try {
                    Particle particle = new Particle();
                    cachedParticles.add(particle);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            
            prevTime = 0;
            isStopped = false;
        }
    }

    public void update() {
        if (emitterOption == null) 
            return;

        long curTime = System.currentTimeMillis();
        // Milliseconds between single particles; at 20 per second this is 50.
        long particleAddInterval = (long) (1000.0f / emitterOption.getParticleCountPerSeconds()); 

        int countPerEmitting = emitterOption.getParticleCountPerEmitting();
        boolean firstShot = false;
        if (prevTime == 0) {
            prevTime = curTime;
            // On the first frame the bank starts full, so a group is emitted at once even without
            // a first-shot count.
            particleAddRemainTime = countPerEmitting * particleAddInterval;
            firstShot = true;
            isRunning = true;
        }
        long dt = curTime - prevTime;
        prevTime = curTime;
        particleAddRemainTime += dt;
        
        int addParticleCount = 0;
        int firstShotCount = emitterOption.getFirstShotParticleCount();
        // A positive first-shot count replaces the regular group on the first frame and empties
        // the bank, so regular emission then waits a full group interval.
        if (firstShotCount > 0 && firstShot) {
            addParticleCount = firstShotCount;
            particleAddRemainTime = 0;
            
        } else {
            if (countPerEmitting < 1) 
                countPerEmitting = 1;
            
            // Particles leave in groups: with 50 ms per particle and 3 per group, a group of 3 is
            // released each time 150 ms has built up, and the rest carries over. At most one group
            // is released per update, however much time has built up.
            long oneGroupsIntervalTime = particleAddInterval * countPerEmitting;
            if (particleAddRemainTime >= oneGroupsIntervalTime) {
                addParticleCount = countPerEmitting;
                particleAddRemainTime -= oneGroupsIntervalTime;
            }
        }
        
        // Emission never exceeds the idle pool, so a burst larger than the pool is cut to the
        // number of free particles.
        addParticleCount = Math.min(cachedParticles.size(), addParticleCount);
        if (addParticleCount > 0 && !isStopped) 
            for (int i=0; i<addParticleCount; i++) {
                Particle particle = cachedParticles.remove(0);
                if (configurePaticle(particle)) 
                    particles.add(particle);
            }
        
        // Iterates backwards so removing a dead particle does not skip the next one.
        for (int i=particles.size()-1; i>=0; i--) {
            Particle particle = particles.get(i);
            // Particles added this frame also receive this frame's dt.
            particle.update(dt, emitterX, emitterY);
            
            if (particle.isDead()) {
                cachedParticles.add(particle);
                particles.remove(particle);
            }
        }
    }

    public void draw(Canvas canvas) {
        for (Particle particle : particles) {
            // The tag is the texture index that configurePaticle assigned.
            int textureIndex = (Integer) particle.getTag();
            Bitmap bitmap = textures.get(textureIndex);
            // draw method: rotation with matrix
            drawingMatrix.reset();
            float[] pos = particle.getPosition();
            // Matrix operations are prepended, so the bitmap is scaled, then rotated about its
            // top-left corner, then translated so the unscaled bitmap would be centered on the
            // particle position.
            drawingMatrix.preTranslate(pos[0] - bitmap.getWidth() / 2, pos[1] - bitmap.getHeight() / 2);
            float rotate = particle.getRotate();
            drawingMatrix.preRotate(rotate);
            float scale = particle.getScale();
            drawingMatrix.preScale(scale , scale);
            int color = particle.getColor();
            // MULTIPLY tints the texture by the particle's current color.
            drawingPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(bitmap, drawingMatrix, drawingPaint);
        }
    }

    /**
     * Gives the particle fresh parameters from the option at the current emitter position and a
     * random texture index, which draw uses; returns false only when there is no option.
     */
    private boolean configurePaticle(Particle particle) {
        if(emitterOption != null) {
            ParticleParams params = emitterOption.createNewParticleParams(emitterX, emitterY);
            particle.setParticleParams(params);
            
            int index = Utils.getRandomInt(0, textures.size());
            particle.setTag(index);
            
            return true;
        }
        
        return false;
    }

    /**
     * True only after stop and once every live particle has died; the pool is not considered.
     */
    public boolean isCompleted() {
        return isStopped && particles.isEmpty();
    }
}
