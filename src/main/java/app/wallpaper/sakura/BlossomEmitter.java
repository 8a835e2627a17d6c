/*
 * Spawns cherry-blossom particles over time and drives them each frame. update() resets the
 * emitter for a new surface size and loads the blossom textures. start() runs per frame: it spawns
 * particles for each full three seconds since the last spawn, advances them, and removes those no
 * longer visible. stop() forwards to every live particle. update must run before start so the
 * matrix, size and textures exist.
 */
package app.wallpaper.sakura;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

import app.effect.EffectRenderer;
import app.effect.GlTextures;
import app.effect.ParticleController;
import app.effect.PlaneEffect;

import logging.ErrorLogger;

public class BlossomEmitter implements ParticleController {
    public static final int[] BLOSSOM_DRAWABLES = new int[] {
            R.drawable.cherryblossom_01,
            R.drawable.cherryblossom_02,
            R.drawable.cherryblossom_03,
            R.drawable.cherryblossom_06
    };
    public EffectRenderer.ProgramCache host;

    public List<PlaneEffect> blossoms = new ArrayList<PlaneEffect>();
    public List<PlaneEffect> finished = new ArrayList<PlaneEffect>();

    /**
     * A slot stays null when its drawable fails to decode or upload, and the whole array is still
     * handed to each particle.
     */
    public GlTextures.GlTexture[] blossomBitmaps;

    public float[] matrix;
    public float width;
    public float height;

    /**
     * Zero marks "not started". update() sets it back so the next start() restarts the spawn
     * clock.
     */
    public long startTime = 0;
    public long lastSpawnTime = 0;


    public BlossomEmitter(EffectRenderer.ProgramCache host) {
        this.host = host;
    }

    @Override
    public void update(float[] projectionViewMatrix, float width, float height) {
        blossoms.clear();

        this.matrix = projectionViewMatrix;
        this.width = width;
        this.height = height;

        startTime = 0;

        blossomBitmaps = new GlTextures.GlTexture[BLOSSOM_DRAWABLES.length];
        for (int i=0; i<blossomBitmaps.length; i++) {
            try {
                Bitmap leafBitmap = BitmapFactory.decodeResource(host.context.getResources(), BLOSSOM_DRAWABLES[i]);
                blossomBitmaps[i] = host.store.createTexture(leafBitmap);
            } catch (Throwable ee) {
                ErrorLogger.logThrowable(ee);
            }
        }
    }

    @Override
    public void start() {
        final long curTime = System.currentTimeMillis();
        if (startTime == 0) {
            startTime = curTime;
            lastSpawnTime = curTime;
        }
        // Seconds since the last spawn batch. For example, 7.5 s gives 2 blossoms, and resetting
        // lastSpawnTime afterwards drops the extra 1.5 s. Exactly 3 s spawns nothing because the
        // test is strictly greater.
        final float duration = (curTime - lastSpawnTime)/1000f;
        int spawnCount = 0;
        if (duration > 3) {
            spawnCount = (int) (duration/3);
        }
        if (spawnCount > 0) {
            for (int i=0; i<spawnCount; i++) {
                try {
                    // x falls between half and one and a half times the width, and y sits at 0.7
                    // of the height.
                    float x = width/2f + (int)(width * Math.random());
                    float y = height/2f+ (height * 0.2f);
                    BlossomParticle particle = new BlossomParticle(host, blossomBitmaps, x, y);
                    particle.update(matrix, width, height);
                    blossoms.add(particle);
                } catch (Throwable ee) {
                    ErrorLogger.logThrowable(ee);
                }
            }
            lastSpawnTime = curTime;
        }

        // Finished particles are collected and removed after the loop, since removing from the
        // list while iterating it would throw a ConcurrentModificationException.
        for (PlaneEffect blossom : blossoms) {
            blossom.start();
            if (!blossom.visible) {
                finished.add(blossom);
            }
        }
        if (!finished.isEmpty()) {
            blossoms.removeAll(finished);
            finished.clear();
        }
    }

    @Override
    public void stop() {
        for (PlaneEffect blossom : blossoms) {
            blossom.stop();
        }
    }
}
