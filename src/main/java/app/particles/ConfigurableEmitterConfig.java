/*
 * Builds the starting parameters for each particle from public min/max ranges that a caller fills
 * in. It also passes capacity, emission counts, rate, burst size and bitmaps to the emitter
 * through the EmitterConfig getters. ParticleView calls createParticle once for each spawned
 * particle and reads the returned ParticleParams for that particle's whole life.
 */
package app.particles;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.effect.FileUtils2;

public class ConfigurableEmitterConfig implements EmitterConfig {
    public int[] endColors;

    public float wobble;

    public boolean directional;

    public float minDirectionalSpeed;
    public float maxDirectionalSpeed;

    public int capacity;
    public int emitRate;

    public int emitCount;
    public int burstCount;

    public float attraction;

    public int[] startColors;

    public boolean uniformScale;
    public float minStartScale;
    public float maxStartScale;
    public float minEndScale;
    public float maxEndScale;

    public long lifetime;
    public float minAccelerationX;
    public float maxAccelerationX;
    public float minAccelerationY;
    public float maxAccelerationY;
    public float minVelocityX;
    public float maxVelocityX;
    public float minVelocityY;
    public float maxVelocityY;
    public float minRotationSpeed;
    public float maxRotationSpeed;
    public float angularVelocity;

    public List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * The context argument is not stored; every field keeps its Java default until a caller
     * assigns it.
     */
    public ConfigurableEmitterConfig(Context ctx) {
    }

    @Override
    public int getCapacity() {
        return capacity;
    }

    @Override
    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    @Override
    public ParticleParams createParticle(int x, int y) {
        ParticleParams params = new ParticleParams();
        params.lifetime = lifetime;
        params.position[0] = (float) x;
        params.position[1] = (float) y;
        params.position[2] = 0.0f;
        // Configured velocities are divided by 1000 because ParticleView multiplies them by
        // elapsed milliseconds; a value of 300 becomes 0.3 per millisecond, which is 300 per
        // second.
        params.velocity[0] = FileUtils2.randomFloat(minVelocityX, maxVelocityX) / 1000.0f;
        params.velocity[1] = FileUtils2.randomFloat(minVelocityY, maxVelocityY) / 1000.0f;
        params.velocity[2] = 0.0f;

        if (directional) {
            // In directional mode one drawn speed becomes both acceleration components, and
            // ParticleView multiplies each by the matching initial velocity component instead of
            // adding it directly.
            float speed = FileUtils2.randomFloat(minDirectionalSpeed, maxDirectionalSpeed);
            params.acceleration[0] = speed / 1000.0f;
            params.acceleration[1] = speed / 1000.0f;
            params.acceleration[2] = 0.0f;
        } else {
            params.acceleration[0] = FileUtils2.randomFloat(minAccelerationX, maxAccelerationX) / 1000.0f;
            params.acceleration[1] = FileUtils2.randomFloat(minAccelerationY, maxAccelerationY) / 1000.0f;
            params.acceleration[2] = 0.0f;
        }
        // Scales are given in percent, so a drawn 150 gives 1.5; with uniformScale the end scale
        // repeats the start scale and the size stays constant.
        float scale = FileUtils2.randomFloat(minStartScale, maxStartScale) / 100.0f;
        params.startScale = scale;
        if (uniformScale) {
            params.endScale = scale;
        } else {
            params.endScale = FileUtils2.randomFloat(minEndScale, maxEndScale) / 100.0f;
        }

        params.angularVelocity = angularVelocity / 1000.0f;
        params.rotationSpeed = FileUtils2.randomFloat(minRotationSpeed, maxRotationSpeed) / 1000.0f;

        // The same index picks the end color, so colors pair up by position; three start colors
        // with one end color send index 2 to endColors[0].
        int colorIndex = FileUtils2.randomInt(0, startColors.length);
        params.startColor = startColors[colorIndex];
        params.endColor = endColors.length > colorIndex ? endColors[colorIndex] : endColors[endColors.length - 1];

        params.wobble = wobble;
        params.directional = directional;
        params.attraction = attraction;
        return params;
    }

    @Override
    public int getEmitCount() {
        return emitCount;
    }

    @Override
    public int getEmitRate() {
        return emitRate;
    }

    @Override
    public int getBurstCount() {
        return burstCount;
    }
}
