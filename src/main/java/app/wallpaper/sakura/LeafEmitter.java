/*
 * Builds a fixed set of hidden leaf particles whenever the surface changes, then reveals them one
 * by one over time. update() clears old leaves, loads the leaf textures and creates every leaf
 * with its start position, a random scale and a random texture. start() marks more leaves visible
 * as time passes and then advances every leaf each frame. stop() forwards to each leaf. Leaves are
 * revealed in list order, tracked by spawnedCount.
 */
package app.wallpaper.sakura;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

import app.effect.EffectRenderer;
import app.effect.FileUtils2;
import app.effect.GlTextures;
import app.effect.ParticleController;
import app.effect.PlaneEffect;

import logging.ErrorLogger;

public class LeafEmitter implements ParticleController {
    public static final int[] LEAF_DRAWABLES = new int[] {
            R.drawable.leaf_01,
            R.drawable.leaf_02,
            R.drawable.leaf_03
    };

    // 生成枚数
    private static final int LEAF_COUNT = 120;
    private static final float START_DELAY = 0.1f; // 開始遅延
    private static final float SPAWN_INTERVAL = 0.1f; // パーティクル生成インターバル(s)

    public EffectRenderer.ProgramCache host;

    public List<PlaneEffect> particles = new ArrayList<PlaneEffect>();

    public GlTextures.GlTexture[] sprites;

    // 最後に生成されたパーティクルインデックス
    public int spawnedCount = 0;

    // エフェクト開始時間
    public long startTime = 0;


    public LeafEmitter(EffectRenderer.ProgramCache host) {
        this.host = host;
    }

    @Override
    public void update(float[] projectionViewMatrix, float width, float height) {
        particles.clear();
        startTime = 0;

        /*
            EffectProgramCacheに画像をキャッシュさせる
         */
        sprites = new GlTextures.GlTexture[LEAF_DRAWABLES.length];
        // A failed texture leaves a null slot that a leaf can still pick at random below.
        for (int i=0; i<sprites.length; i++) {
            try {
                Bitmap leafBitmap = BitmapFactory.decodeResource(host.context.getResources(), LEAF_DRAWABLES[i]);
                sprites[i] = host.store.createTexture(leafBitmap);
            } catch (Throwable ee) {
                ErrorLogger.logThrowable(ee);
            }
        }



        for (int i=0; i<LEAF_COUNT; i++) {
            try {
                // The offset grows with the number of leaves already added, so leaf n starts n/120
                // of the width right of centre. With width 1200, leaf 10 starts at x = 600 + 100.
                float maxWidth = width/LEAF_COUNT * particles.size();
                float x = width/2f + maxWidth;
                float y = height/2f+ (height * 0.2f);
                float scale = FileUtils2.randomInRange(0.3f, 1f);
                GlTextures.GlTexture texture = sprites[(int)(Math.random() * sprites.length)];

                LeafParticle particle = new LeafParticle(host, texture, scale, x, y);
                particle.update(projectionViewMatrix, width, height);
                // Leaves start hidden so that start() can reveal them gradually.
                particle.visible = false;

                particles.add(particle);
            } catch (Throwable e) {
                ErrorLogger.logThrowable(e);
            }
        }
        spawnedCount = 0;
    }

    @Override
    public void start() {
        final long curTime = System.currentTimeMillis();
        if (startTime == 0) {
            startTime = curTime;
        }
        final float duration = (curTime - startTime)/1000f;
        // 表示
        int spawn = 0;
        if (duration > 0 && spawnedCount < LEAF_COUNT) {
            // Counts reveal steps since the 0.1 s delay. At 0.35 s this is 2.5, so with none
            // shown, spawn = floor(2.5) + 1 = 3. At 0.45 s it is 3.5, which adds one more. All 120
            // are shown after about 12 s.
            float spawnFloatCount = (duration - START_DELAY) / SPAWN_INTERVAL;
            if (spawnFloatCount > 0 && spawnedCount < spawnFloatCount) {
                spawn = (int) Math.floor(spawnFloatCount - spawnedCount) + 1;
                // Clamped so spawnedCount never goes beyond the leaves built.
                if (spawnedCount + spawn > particles.size()) {
                    spawn = particles.size() - spawnedCount;
                }
                for (int i=0; i< spawn; i++) {
                    particles.get(spawnedCount + i).visible = true;
                }
                spawnedCount += spawn;
            }
        }

        // Every leaf is started each frame, and hidden leaves return at once inside their own
        // start().
        for (PlaneEffect particle : particles) {
            particle.start();
        }
    }

    @Override
    public void stop() {
        for (PlaneEffect particle : particles) {
            particle.stop();
        }
    }
}
