/*
 * Canvas-based version of the same touch effect, run directly on the view rather than through a GL
 * queue. start replaces lastEmitter, but earlier emitters stay in the list until they complete, so
 * their particles finish. onDraw updates and draws every emitter, prunes the completed ones and
 * schedules another draw while any remain.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TouchEffectRenderView extends View implements TouchEffectRenderer {

    private List<CanvasParticleEmitter> emitters = new ArrayList<CanvasParticleEmitter>();
    private int emitterX;
    private int emitterY;
    private CanvasParticleEmitter lastEmitter;
    private ParticleEmitterOption particleEmitterOption;

    public TouchEffectRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchEffectRenderView(Context context) {
        this(context, null);
    }

    public TouchEffectRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void start() {
        // Does nothing while the view is not shown, so no emitter is created off screen.
        if (isShown()) {
            if (lastEmitter != null) {
                lastEmitter.stop();
                lastEmitter = null;
            }

            try {
                lastEmitter = new CanvasParticleEmitter(particleEmitterOption);
                // Always applied, so before any setEmitterPosition call the emitter starts at 0,0.
                lastEmitter.setEmitterPosition(emitterX, emitterY);
                emitters.add(lastEmitter);
                requestRender();

            } catch (Throwable t) {
                lastEmitter = null;
                t.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        if (lastEmitter != null) {
            lastEmitter.stop();
            lastEmitter = null;
        }
    }

    @Override
    public void setEmitterPosition(int emitterX, int emitterY) {
        this.emitterX = emitterX;
        this.emitterY = emitterY;

        if (lastEmitter != null)
            lastEmitter.setEmitterPosition(emitterX, emitterY);
    }

    @Override
    public void setParticleEmitterOption(ParticleEmitterOption particleOption) {
        particleEmitterOption = particleOption;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs backwards so that remove(i) leaves the indexes still to be visited unchanged.
        for (int i = emitters.size() - 1;  i >= 0; i--) {
            CanvasParticleEmitter emitter = emitters.get(i);
            emitter.update();
            emitter.draw(canvas);
            if (emitter.isCompleted())
                emitters.remove(i);
        }

        if (!emitters.isEmpty()) {
            requestRender();
        }
    }

    private void requestRender() {
        // postInvalidate may be called from any thread and leads to a later onDraw.
        postInvalidate();
    }
}
