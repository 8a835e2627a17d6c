/*
 * Draws particle effects on a View by running one or more emitters inside onDraw. startEmitting
 * builds an EmitterState from the config given to setParticleEmitterOption and the current origin.
 * It also marks the previous state finished, so that state stops spawning while its particles play
 * out. Each onDraw spawns pool particles according to elapsed time, advances and recycles active
 * ones, draws them, drops finished empty states, and schedules another frame while any state
 * remains.
 */
package app.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import androidx.room.d0;

import java.util.ArrayList;
import java.util.List;

import app.effect.FileUtils2;
import logging.ErrorLogger;

public class ParticleView extends View implements EffectView {
    public int originX;
    public int originY;
    public List<EmitterState> states = new ArrayList<>();
    public EmitterConfig config;
    public EmitterState currentState;

    public ParticleView(Context context) {
        super(context, null, 0);
    }

    public void startEmitting() {
        if (!isShown()) {
            return;
        }
        if (currentState != null) {
            // The old state stays in states so its live particles finish drawing; onDraw removes
            // it once it is empty.
            currentState.finished = true;
            currentState = null;
        }
        try {
            currentState = new EmitterState(config);
            currentState.originX = originX;
            currentState.originY = originY;
            states.add(currentState);
            postInvalidate();
        } catch (Throwable t) {
            currentState = null;
            ErrorLogger.log(t);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Iterating backwards lets states.remove(k) at the end of the loop run without skipping a
        // state.
        for (int k = states.size() - 1; k >= 0; --k) {
            EmitterState state = states.get(k);
            if (state.config != null) {
                long now = System.currentTimeMillis();
                // Milliseconds between emissions: an emitRate of 20 gives 50.
                long emitInterval = (long) (1000f / (float) state.config.getEmitRate());
                int emitCount = state.config.getEmitCount();
                boolean isFirstTime = false;
                if (state.lastUpdateTime == 0L) {
                    state.lastUpdateTime = now;
                    // The first frame banks exactly one emission's worth of time, so particles
                    // appear at once; with rate 20 and count 3 that is 150 ms, elapsed is 0, and
                    // all 3 spawn, leaving 0 banked.
                    state.emitAccumulator = emitCount * emitInterval;
                    isFirstTime = true;
                }
                // Elapsed milliseconds since the last frame, which is 0 on the first frame; every
                // particle update below uses it as its time step.
                long emitInterverl = (now - state.lastUpdateTime);
                state.lastUpdateTime = now;
                state.emitAccumulator += emitInterverl;
                int burstCount = state.config.getBurstCount();
                // The burst applies only on the first frame; later frames take the rate-based
                // branch like any other emitter.
                if (burstCount > 0 && isFirstTime) {
                    // A burst emits all of its particles on the first frame
                    state.emitAccumulator = 0L;
                    emitCount = burstCount;
                } else {
                    if (emitCount < 1) {
                        emitCount = 1;
                    }
                    // At most one group of emitCount particles spawns per frame, and leftover
                    // banked time carries over to later frames.
                    long requiredTime = emitInterval * emitCount;
                    if (state.emitAccumulator >= requiredTime) {
                        state.emitAccumulator -= requiredTime;
                    } else {
                        emitCount = 0;
                    }
                }
                // The pool caps how many particles are alive, so an empty pool delays spawning
                // until particles are recycled.
                int count = Math.min(state.pool.size(), emitCount);
                // A finished state spawns nothing but still updates and draws the particles it
                // already has.
                if (count > 0 && !state.finished) {
                    while (count > 0) {
                        Particle p = state.pool.remove(0);
                        boolean isActive = false;
                        EmitterConfig emitterConfig = state.config;
                        if (emitterConfig != null) {
                            ParticleParams config = emitterConfig.createParticle(state.originX, state.originY);
                            p.params = config;
                            p.age = 0L;
                            // Without params the particle gets neutral defaults. -1 is opaque
                            // white, which leaves the MULTIPLY tint unchanged. The update step
                            // below skips particles without params, and the recycle step returns
                            // them to the pool at once.
                            if (config == null) {
                                p.position[0] = 0.0f;
                                p.position[1] = 0.0f;
                                p.position[2] = 0.0f;
                                p.velocity[0] = 0.0f;
                                p.velocity[1] = 0.0f;
                                p.velocity[2] = 0.0f;
                                p.rotation = 0.0f;
                                p.scale = 1.0f;
                                p.color = -1;
                            } else {
                                p.age = 0L;
                                p.position[0] = p.params.position[0];
                                p.position[1] = p.params.position[1];
                                p.position[2] = p.params.position[2];
                                p.velocity[0] = p.params.velocity[0];
                                p.velocity[1] = p.params.velocity[1];
                                p.velocity[2] = p.params.velocity[2];
                                p.rotation = 0.0f;
                                p.color = p.params.startColor;
                                p.scale = p.params.startScale;
                            }
                            int src = FileUtils2.randomInt(0, state.bitmaps.size());
                            p.frameIndex = src;
                            isActive = true;
                        }
                        if (isActive) {
                            state.activeParticles.add(p);
                        }
                        count--;
                    }
                }
                // Backwards iteration keeps the remove(p) below from shifting particles not yet
                // visited.
                for (int j = state.activeParticles.size() - 1; j >= 0; --j) {
                    Particle p = state.activeParticles.get(j);
                    int originX = state.originX;
                    int originY = state.originY;
                    if (p.params != null) {
                        float x = p.position[0];
                        float y = p.position[1];
                        float z = p.position[2];
                        long elapsed = emitInterverl;
                        p.age += elapsed;
                        ParticleParams params = p.params;
                        if (p.age <= params.lifetime) {
                            float dx = originX - x;
                            float dy = originY - y;
                            // Progress runs from 0 at spawn to 1 at the end of the lifetime.
                            float progress = ((float) p.age) / p.params.lifetime;
                            if (p.params.wobble > 0.0f) {
                                // Wobble makes the color swing back and forth: with wobble 2,
                                // |sin(2πp)| reaches the end color at p = 0.25 and 0.75 and
                                // returns to the start color at 0.5 and 1.
                                float fraction = (float) Math.abs(Math.sin(p.params.wobble * (float)Math.PI * progress));
                                p.color = (Integer) p.colorEvaluator.evaluate(fraction, p.params.startColor, p.params.endColor);
                            }
                            else {
                                p.color = (Integer) p.colorEvaluator.evaluate(progress, p.params.startColor, p.params.endColor);
                            }
                            p.scale = d0.scaleAndShift(p.params.endScale, p.params.startScale, progress, p.params.startScale);
                            float[] acceleration = p.params.acceleration;
                            if (p.params.directional) {
                                // Directional mode adds the initial velocity scaled by the
                                // acceleration, so the particle speeds up along its starting
                                // direction.
                                p.velocity[0] += p.params.velocity[0] * acceleration[0] * elapsed;
                                p.velocity[1] += p.params.velocity[1] * acceleration[1] * elapsed;
                                p.velocity[2] += p.params.velocity[2] * acceleration[2] * elapsed;
                            } else {
                                p.velocity[0] += acceleration[0] * elapsed;
                                p.velocity[1] += acceleration[1] * elapsed;
                                p.velocity[2] += acceleration[2] * elapsed;
                            }
                            // Pull the particle towards the emitter origin
                            if (p.params.attraction > 0.0f && elapsed > 0L) {
                                // The pull grows with distance from the origin and shrinks when
                                // the frame is longer.
                                p.velocity[0] += dx / 1000.0f / elapsed * p.params.attraction;
                                p.velocity[1] += dy / 1000.0f / elapsed * p.params.attraction;
                            }
                            p.rotation += p.params.rotationSpeed * elapsed;
                            // The parameter times elapsed milliseconds gives degrees, π/180 turns
                            // them into radians, and the next lines rotate the velocity vector by
                            // that angle.
                            double rad = (float) (p.params.angularVelocity * elapsed * 0.017453292519943295D);
                            float oldVelX = p.velocity[0];
                            p.velocity[0] = (float) ((oldVelX * Math.cos(rad)) - (p.velocity[1] * Math.sin(rad)));
                            p.velocity[1] = (float) ((oldVelX * Math.sin(rad)) + (p.velocity[1] * Math.cos(rad)));
                            x += p.velocity[0] * elapsed;
                            y += p.velocity[1] * elapsed;
                            z += p.velocity[2] * elapsed;
                            p.position[0] = x;
                            p.position[1] = y;
                            p.position[2] = z;
                        }
                    }
                    // This sits outside the age check, so every particle past its lifetime, or
                    // without params, returns to the pool for reuse.
                    if (p.params == null || p.age > p.params.lifetime) {
                        state.pool.add(p);
                        state.activeParticles.remove(p);
                    }
                }
            }

            for (Particle aState : state.activeParticles) {
                int index = (Integer) aState.frameIndex;
                Bitmap bitmap = state.bitmaps.get(index);
                state.matrix.reset();
                float px = aState.position[0];
                float py = aState.position[1];
                int sw = bitmap.getWidth();
                int sh = bitmap.getHeight();
                // Pre-operations apply to the bitmap first: it is scaled and rotated about its
                // top-left corner, and that corner is then placed half a bitmap up and left of the
                // particle position, using integer halves.
                state.matrix.preTranslate(px - sw / 2, py - sh / 2);
                state.matrix.preRotate(aState.rotation);
                float scale = aState.scale;
                state.matrix.preScale(scale, scale);

                int color = aState.color;
                // MULTIPLY tints the bitmap by the particle color; opaque white leaves it
                // unchanged.
                state.paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

                canvas.drawBitmap(bitmap, state.matrix, state.paint);
            }
            // A state is dropped only once it is finished and empty, so an emitter that is never
            // replaced keeps the view redrawing.
            if (state.finished && state.activeParticles.isEmpty()) {
                states.remove(k);
            }
        }
        // postInvalidate schedules the next frame, which keeps the animation running.
        if (!states.isEmpty()) {
            postInvalidate();
        }
    }

    /**
     * Takes effect on the next startEmitting call; running states keep the config they were built
     * with.
     */
    public void setParticleEmitterOption(EmitterConfig config) {
        this.config = config;
    }
}
