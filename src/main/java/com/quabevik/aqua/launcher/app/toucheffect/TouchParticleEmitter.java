/*
 * Pool-based emitter drawn as a single RenderObject. init fills a pool of hidden TouchParticles
 * sized by the option. Each update moves particles from the pool into the live list at the
 * configured rate, updates them, and returns invisible ones to the pool. stop halts new emission
 * only, and isCompleted turns true once the last live particle expires. Texture infos are resolved
 * once, in the constructor, from the option's bitmaps, and each particle gets a random one.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import android.graphics.Bitmap;

import com.quabevik.aqua.launcher.gl.EffectGLRenderer;
import com.quabevik.aqua.launcher.gl.Plane;
import com.quabevik.aqua.launcher.gl.RenderObject;
import com.quabevik.aqua.launcher.gl.TextureManager;
import com.quabevik.aqua.launcher.gl.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TouchParticleEmitter implements RenderObject {

    /* particle pool */
    private List<TouchParticle> cachedParticle;
    /* rendering particles */
    private List<Plane> renderObjects = new ArrayList<Plane>();

    /**
     * Set by the first update; once true, init no longer rebuilds the pool or clears live
     * particles.
     */
    private boolean isRunning = false;
    private boolean isStopped;
    private long prevTime = 0;
    private float[] prjViewMatrix;
    private float viewWidth;
    private float viewHeight;
    private EffectGLRenderer.GLContext context;
    private ParticleEmitterOption emitterOption;
    private List<TextureManager.TextureInfo> textureInfos = new ArrayList<TextureManager.TextureInfo>();
    private int emitterX = 0, emitterY = 0;

    /**
     * Milliseconds of emission credit built up since the last batch.
     */
    long particleAddRemainTime;

    public TouchParticleEmitter(EffectGLRenderer.GLContext context, ParticleEmitterOption emitterOption) {
        cachedParticle = new ArrayList<TouchParticle>();
        this.context = context;
        this.emitterOption = emitterOption;

        // With a null option there are no textures, no pool and no updates.
        if(emitterOption != null) {
            Collection<Bitmap> textureBitmps = emitterOption.getTextureBitmaps();
            if(textureBitmps != null && !textureBitmps.isEmpty()) {
                for(Bitmap texture : textureBitmps) {
                    TextureManager.TextureInfo info = context.getTextureManager().getTextureInfo(texture);
                    textureInfos.add(info);
                }
            }
        }
    }

    public void setEmitterPosition(int x, int y) {
        emitterX = x;
        emitterY = y;
    }

    public void stop() {
        this.isStopped = true;
    }


    @Override
    public void init(float[] prjViewMatrix, float viewWidth, float viewHeight) {
        if (!isRunning) {

            this.renderObjects.clear();

            this.prjViewMatrix = prjViewMatrix;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;

            createParticleCache();
            this.isRunning = false;
        }
    }

    private void createParticleCache() {

        renderObjects.clear();
        cachedParticle.clear();

        if (emitterOption != null) {
            // A particle that fails to build is skipped, so the pool may end up smaller than the
            // count.
            for (int i = 0; i < emitterOption.getParticleCount(); i++) {
                try {
                    TouchParticle obj = new TouchParticle(this.context);
                    obj.init(this.prjViewMatrix, this.viewWidth, this.viewHeight);
                    obj.setVisible(false);

                    this.cachedParticle.add(obj);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Resetting prevTime makes the next update count as the first shot.
            prevTime = 0;
            isStopped = false;
        }

    }

    @Override
    public void update() {
        if (emitterOption != null) {
            long curTime = System.currentTimeMillis();
            // Whole milliseconds between particles: 50 per second gives 20.
            long particleAddInterval = (long) (1000f / (float) emitterOption.getParticleCountPerSeconds());
            int particleCountPerEmitting = emitterOption.getParticleCountPerEmitting();
            boolean firstShot = false;
            // The first update preloads credit for one full batch, so a batch goes out at once. A
            // batch of 3 at 20 ms preloads 60, which is exactly what is needed.
            if (prevTime == 0) {
                prevTime = curTime;
                particleAddRemainTime = particleCountPerEmitting * particleAddInterval;
                firstShot = true;
                isRunning = true;
            }

            long dt = curTime - prevTime;
            prevTime = curTime;

            particleAddRemainTime += dt;

            int newParticleCount = 0;
            int firstShotParticleCount = emitterOption.getFirstShotParticleCount();
            // A positive first-shot count replaces that first batch and clears the credit.
            if(firstShotParticleCount > 0 && firstShot) {
                newParticleCount = firstShotParticleCount;
                particleAddRemainTime = 0;
            } else {
                if(particleCountPerEmitting < 1) {
                    particleCountPerEmitting = 1;
                }

                // At most one batch leaves per update, even when credit covers several. With a 60
                // ms requirement and 75 ms of credit, 3 particles leave and 15 ms carry over.
                long requiredTime = particleAddInterval * particleCountPerEmitting;
                if(particleAddRemainTime >= requiredTime) {
                    newParticleCount = particleCountPerEmitting;
                    particleAddRemainTime -= requiredTime;
                }
            }

            // Emission never takes more than the pool holds, so a batch is cut short when many
            // particles are alive.
            newParticleCount = Math.min(cachedParticle.size(), newParticleCount);

            // After stop, credit still builds up, but no particle leaves the pool.
            if(newParticleCount > 0 && !isStopped) {
                for(int i = 0; i < newParticleCount; i++) {
                    TouchParticle particle = cachedParticle.remove(0);
                    if(configurePaticle(particle)) {
                        renderObjects.add(particle);
                    }
                }
            }

            // Runs backwards so that removals do not skip entries; a particle that turned
            // invisible during its update goes back to the pool.
            for (int i = renderObjects.size() - 1;  i >= 0; i--) {
                Plane plane = renderObjects.get(i);
                plane.update();

                if(!plane.isVisible()) {
                    this.cachedParticle.add((TouchParticle) plane);
                    renderObjects.remove(plane);
                }

            }
        }
    }

    @Override
    public void render() {
        for (Plane plane : renderObjects) {
            plane.render();
        }
    }

    private boolean configurePaticle(TouchParticle particle) {
        if(emitterOption != null) {
            ParticleParams particleParams = emitterOption.createNewParticleParams(emitterX, emitterY);

            particle.setParticleParams(particleParams);
            // Needs at least one texture bitmap in the option; with none, this lookup fails.
            int textureIndex = Utils.getRandomInt(0, textureInfos.size());
            TextureManager.TextureInfo texture = textureInfos.get(textureIndex);
            particle.setTexture(texture);
            particle.setVisible(true);
            return true;
        }
        return false;
    }

    /**
     * The emitter has no transform or color of its own and always counts as visible; each particle
     * holds its own matrix and visibility.
     */
    @Override
    public float[] getModelMatrix() {
        return null;
    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void setColor(float r, float g, float b, float a) {

    }

    /**
     * Only true after stop, and only once every live particle has expired; the renderer uses this
     * to remove the emitter.
     */
    public boolean isCompleted() {
        return isStopped && renderObjects.isEmpty();
    }

    @Override
    public Collection<TextureManager.TextureInfo> getUsedTextureInfos() {
        return this.textureInfos;
    }
}
